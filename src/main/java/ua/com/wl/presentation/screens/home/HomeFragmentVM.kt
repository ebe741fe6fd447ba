/*
 * Provides the home screen's data as streams tied to the current shop: the shop itself, the
 * consumer's rank and QR code, and paged news, offers and promotions. The news, promotions and
 * shop streams start from currentShopFlow and use flatMapLatest, so a change of shop cancels the
 * previous shop's inner stream and starts one for the new id, while a null shop maps to an empty
 * stream. Paged flows are cached in viewModelScope. onLaunch loads the QR code on the IO
 * dispatcher, and the pre-order counter methods locate a shop before changing the cart for it.
 */
package ua.com.wl.presentation.screens.home

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import shared.app.core.coroutines.AppDispatchers
import shared.app.core.domain.extensions.interactors.currentShop
import shared.app.core.domain.extensions.interactors.currentShopFlow
import shared.app.core.domain.extensions.interactors.defaultPaging
import shared.app.core.domain.extensions.interactors.emptyFlow
import shared.app.core.domain.extensions.interactors.emptyResult
import shared.app.core.domain.extensions.interactors.emptyResultFlow
import shared.app.core.domain.extensions.interactors.newsFeedFlow
import shared.app.core.domain.extensions.interactors.offersFlow
import shared.app.core.domain.extensions.interactors.promotionsFlow
import shared.app.core.domain.models.content.feed.news.NewsFeedItem
import shared.app.core.domain.models.content.feed.promotions.PromotionList
import shared.app.core.domain.models.loyalty.entities.consumer.qr.QrCode
import shared.app.core.domain.models.loyalty.entities.consumer.rank.Rank
import shared.app.core.domain.models.loyalty.entities.offers.CartItem
import shared.app.core.domain.models.loyalty.entities.shops.Shop
import shared.app.core.domain.usecases.interactors.CartInteractor
import shared.app.core.domain.usecases.interactors.ConsumerInteractor
import shared.app.core.domain.usecases.interactors.NewsFeedInteractor
import shared.app.core.domain.usecases.interactors.OffersInteractor
import shared.app.core.domain.usecases.interactors.PromotionsInteractor
import shared.app.core.domain.usecases.interactors.ShopsInteractor
import shared.app.core.presentation.state.LoadState
import ua.com.wl.archetype.mvvm.view.fragment.StatelessFragmentViewModel
import ua.com.wl.data.properties.Configurator
import ua.com.wl.dlp.domain.Result
import ua.com.wl.dlp.domain.interactors.OffersSource
import ua.com.wl.dlp.domain.interactors.PromoOrderBy
import ua.com.wl.dlp.domain.interactors.PromoSource

class HomeFragmentVM(
    application: Application,
    private val configurator: Configurator,
    newsFeedInteractor: NewsFeedInteractor,
    promotionsInteractor: PromotionsInteractor,
    private val cartInteractor: CartInteractor,
    private val offersInteractor: OffersInteractor,
    private val shopsInteractor: ShopsInteractor,
    private val consumerInteractor: ConsumerInteractor,
) : StatelessFragmentViewModel(application) {

    /**
     * Switches to the per-id shop stream of whichever shop is current; while none is current, the
     * empty flow from the interactor extensions is collected instead.
     */
    val shop: LiveData<Shop?> =
        currentShopFlow(shopsInteractor)
            .flatMapLatest { current ->
                if (current != null) shopsInteractor.shopFlow(current.id)
                else emptyFlow()
            }
            .asLiveData(viewModelScope.coroutineContext)

    /**
     * Rank and QR code come straight from the consumer interactor's flows and are collected in
     * viewModelScope's context.
     */
    val rank: LiveData<Rank?> =
        consumerInteractor.rankFlow().asLiveData(viewModelScope.coroutineContext)

    val qrCode: LiveData<QrCode?> =
        consumerInteractor.qrCodeFlow().asLiveData(viewModelScope.coroutineContext)

    val newsFeed: Flow<PagingData<NewsFeedItem>> =
        currentShopFlow(shopsInteractor).flatMapLatest { shop ->
            if (shop != null) {
                // cachedIn keeps loaded pages in viewModelScope so collectors that come back share
                // them; each new shop builds a fresh paged flow because flatMapLatest replaces the
                // old one, and the region id and paging settings are read again on every emitted
                // shop.
                newsFeedFlow(
                    newsFeedInteractor = newsFeedInteractor,
                    shopId = shop.id,
                    regionId = configurator.regionId(),
                    paging = defaultPaging(),
                ).cachedIn(viewModelScope)
            } else emptyResultFlow()
        }

    /**
     * Unlike news and promotions, offers are driven by shopsFlow, whose GPS-enabled and
     * location-permission flags are read once when the view model is built; the id of each emitted
     * value becomes the SHOP source id.
     */
    val offers: Flow<PagingData<CartItem>> =
        shopsInteractor.shopsFlow(configurator.isGpsEnabled(), configurator.hasLocationPermission())
            .flatMapLatest { shop ->
                if (shop != null) {
                    offersFlow(
                        offersInteractor = offersInteractor,
                        offersSource = OffersSource.SHOP,
                        sourceId = shop.id,
                        regionId = configurator.regionId(),
                        paging = defaultPaging(),
                    ).cachedIn(viewModelScope)
                } else emptyResultFlow()
            }

    val promotions: Flow<PagingData<PromotionList>> =
        currentShopFlow(shopsInteractor).flatMapLatest { shop ->
            if (shop != null) {
                // Promotions for the shop are requested with PERCENT_DESC ordering.
                promotionsFlow(
                    promotionsInteractor = promotionsInteractor,
                    promoSource = PromoSource.SHOP,
                    sourceId = shop.id,
                    promoOrderBy = PromoOrderBy.PERCENT_DESC,
                    regionId = configurator.regionId(),
                    paging = defaultPaging(),
                ).cachedIn(viewModelScope)
            } else emptyResultFlow()
        }

    /**
     * Starts at LoadState.INITIAL and is exposed only through the read-only StateFlow type.
     */
    val loadState: StateFlow<LoadState> = MutableStateFlow(LoadState.INITIAL)

    override fun onLaunch() {
        viewModelScope.launch {
            withContext(AppDispatchers.IO) {
                // The return value is not used here; the qrCode LiveData observes qrCodeFlow
                // separately.
                consumerInteractor.loadQrCode()
            }
        }
    }

    // Runs the action with the id of the located shop, or yields an empty result when there is none.
    suspend fun <T> fetchCurrentShopId(
        action: suspend (shopId: Int) -> Result<T>,
    ) {
        // Locates a shop from the current GPS and permission flags each time it is called; the
        // action runs only when locating succeeds and yields a shop, and nothing is run when
        // locating fails.
        shopsInteractor.locate(configurator.isGpsEnabled(), configurator.hasLocationPermission())
            .onSuccess { shop ->
                if (shop == null) {
                    emptyResult()
                } else {
                    action(shop.id)
                }
            }
    }

    suspend fun fetchRank(): Rank? {
        // Yields null when loading the rank fails.
        return consumerInteractor.loadRank().getOrNull()
    }

    suspend fun fetchShop(): Shop? {
        // Two steps: the current shop is looked up first, then reloaded by its id, so the result
        // is null when there is no current shop or either step fails.
        val shop = currentShop(shopsInteractor).getOrNull()
        if (shop == null) return null

        return shopsInteractor.loadShop(shop.id).getOrNull()
    }

    fun incOfferPreOrderCounter(offerId: Int, offerWeight: Float?) {
        viewModelScope.launch {
            // Launched in viewModelScope, so it is cancelled with the view model; the shop id
            // comes from a fresh locate on every call and offerWeight is passed through as given,
            // null included.
            fetchCurrentShopId { shopId ->
                cartInteractor.incOfferPreOrder(shopId, offerId, offerWeight)
            }
        }
    }

    fun decOfferPreOrderCounter(offerId: Int, offerWeight: Float?) {
        viewModelScope.launch {
            // Mirrors the increment path, asking the cart interactor to decrement the pre-order
            // for the located shop.
            fetchCurrentShopId { shopId ->
                cartInteractor.decOfferPreOrder(shopId, offerId, offerWeight)
            }
        }
    }
}
