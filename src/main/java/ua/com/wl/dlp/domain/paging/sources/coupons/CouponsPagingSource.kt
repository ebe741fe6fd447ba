/*
 * Pages through coupons by page number, starting at 1. It stops after pagesCount pages, whatever
 * the server still holds.
 */
package ua.com.wl.dlp.domain.paging.sources.coupons

import androidx.paging.PagingSource
import androidx.paging.PagingState
import ua.com.wl.dlp.data.api.responses.coupons.Coupon
import ua.com.wl.dlp.domain.interactors.impl.CouponsInteractorImpl
import ua.com.wl.dlp.domain.interactors.impl.CouponsPageExtractor

class CouponsPagingSource(
    private val pagesCount: Int,
    private val interactor: CouponsInteractorImpl
) : PagingSource<Int, Coupon>() {

    override fun getRefreshKey(state: PagingState<Int, Coupon>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Coupon> {
        val page = params.key ?: 1
        // A failed load or absent data gives an empty page, never a load error.
        val items = CouponsPageExtractor(interactor.loadCoupons(page).data)?.items.orEmpty()
        // Example: with pagesCount 2, page 2 gets no next key, so paging stops there.
        return LoadResult.Page(items, null, if (page < pagesCount) page + 1 else null)
    }
}
