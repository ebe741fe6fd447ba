/*
 * Builds paged flows of news, offers and promotions for one shop and region, plus small helpers
 * for the current shop and for empty results. Each feed function hands a fetch lambda to pages.
 * pages wraps that lambda in a Pager whose PagingSource asks for loadSize items at the current
 * offset and turns the Result into either a page or a load error.
 */
package shared.app.core.domain.extensions.interactors

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import kotlinx.coroutines.flow.flowOf
import shared.app.core.domain.usecases.interactors.NewsFeedInteractor
import shared.app.core.domain.usecases.interactors.OffersInteractor
import shared.app.core.domain.usecases.interactors.PromotionsInteractor
import shared.app.core.domain.usecases.interactors.ShopsInteractor
import ua.com.wl.dlp.domain.Result
import ua.com.wl.dlp.domain.interactors.OffersSource
import ua.com.wl.dlp.domain.interactors.PromoOrderBy
import ua.com.wl.dlp.domain.interactors.PromoSource

/**
 * Twenty items per page; by default Paging's first load is three pages, so the first request asks
 * for 60.
 */
fun defaultPaging() = PagingConfig(pageSize = 20)

fun currentShopFlow(shopsInteractor: ShopsInteractor) = shopsInteractor.current

/**
 * Snapshots the state flow's value, so the result is a Success even when no shop is current,
 * carrying null.
 */
fun currentShop(shopsInteractor: ShopsInteractor) = Result.Success(shopsInteractor.current.value)

fun emptyFlow() = flowOf(null)

fun emptyResult() = Result.Success(null)

fun <T : Any> emptyResultFlow() = flowOf(PagingData.empty<T>())

fun newsFeedFlow(newsFeedInteractor: NewsFeedInteractor, shopId: Int, regionId: Int, paging: PagingConfig) =
    pages(paging) { offset, limit -> newsFeedInteractor.load(shopId, regionId, offset, limit) }

fun offersFlow(
    offersInteractor: OffersInteractor, offersSource: OffersSource, sourceId: Int, regionId: Int, paging: PagingConfig
) = pages(paging) { offset, limit -> offersInteractor.load(offersSource, sourceId, regionId, offset, limit) }

fun promotionsFlow(
    promotionsInteractor: PromotionsInteractor,
    promoSource: PromoSource,
    sourceId: Int,
    promoOrderBy: PromoOrderBy,
    regionId: Int,
    paging: PagingConfig,
) = pages(paging) { offset, limit ->
    promotionsInteractor.load(promoSource, sourceId, promoOrderBy, regionId, offset, limit)
}

// Pages keyed by offset; a page shorter than asked for is the last.
private fun <T : Any> pages(paging: PagingConfig, fetch: (offset: Int, limit: Int) -> Result<List<T>>) =
    Pager(paging) {
        object : PagingSource<Int, T>() {
            /**
             * With no refresh key, a refresh reloads from offset 0.
             */
            override fun getRefreshKey(state: PagingState<Int, T>): Int? = null

            override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> = try {
                val offset = params.key ?: 0
                // getOrThrow turns a Failure or Error into a thrown exception, which the catch
                // below reports as a load error.
                val items = fetch(offset, params.loadSize).getOrThrow()
                // Example: with 70 items, the first load of 60 returns 60, so the next key is 60.
                // The next load asks for 20 and gets 10, which ends paging.
                LoadResult.Page(items, null, if (items.size < params.loadSize) null else offset + items.size)
            } catch (e: Exception) {
                LoadResult.Error(e)
            }
        }
    }.flow
