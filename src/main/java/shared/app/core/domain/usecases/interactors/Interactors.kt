/*
 * Holds the in-memory state behind the screens, plus the loaders backed by the API.
 * ShopsInteractor keeps the current shop in a StateFlow, which locate sets to the nearest shop.
 * CartInteractor keeps every shop's cart in one StateFlow map that each counter call replaces.
 * ConsumerInteractor caches the last QR code and rank it loaded. The feed interactors wrap paged
 * API calls in a Result. Screens see each other's changes only when they share one instance.
 */
package shared.app.core.domain.usecases.interactors

import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import shared.app.core.domain.models.loyalty.entities.consumer.qr.QrCode
import shared.app.core.domain.models.loyalty.entities.consumer.rank.Rank
import shared.app.core.domain.models.loyalty.entities.offers.CartItem
import shared.app.core.domain.models.loyalty.entities.shops.Shop
import ua.com.wl.dlp.data.api.DlpApi
import ua.com.wl.dlp.domain.Result
import ua.com.wl.dlp.domain.interactors.OffersSource
import ua.com.wl.dlp.domain.interactors.PromoOrderBy
import ua.com.wl.dlp.domain.interactors.PromoSource
import ua.com.wl.dlp.domain.resultOf

class ShopsInteractor(private val api: DlpApi, private val locationManager: LocationManager) {

    /**
     * Null until a locate call has both a location and at least one shop; lookups that find
     * nothing later keep the last shop.
     */
    val current = MutableStateFlow<Shop?>(null)

    /** With GPS on and permitted and a last known location, the nearest shop becomes current. */
    fun locate(gpsEnabled: Boolean, hasPermission: Boolean) = resultOf {
        val location = if (gpsEnabled && hasPermission) locationManager.getLastKnownLocation(GPS_PROVIDER) else null
        // Picks the shop at the smallest straight-line distance; with an empty shop list the elvis
        // keeps the previous value.
        if (location != null) current.value = api.shops.minByOrNull {
            // distanceBetween writes the distance in metres into a one-element array, and [0]
            // reads it back for the comparison.
            FloatArray(1).apply {
                Location.distanceBetween(location.latitude, location.longitude, it.latitude, it.longitude, this)
            }[0]
        } ?: current.value
        // The Result carries the current shop even when it is unchanged; API exceptions become
        // Failure or Error.
        current.value
    }

    fun shopsFlow(gpsEnabled: Boolean, hasPermission: Boolean) = flow {
        // Runs locate for its side effect and discards its Result, then emits the current shop and
        // every later change to it.
        locate(gpsEnabled, hasPermission)
        emitAll(current)
    }

    /**
     * Emits once: the loaded shop, or null when the request fails.
     */
    fun shopFlow(id: Int) = flow { emit(loadShop(id).data) }

    fun observeShop(id: Int) = shopFlow(id)

    fun loadShop(id: Int) = resultOf { api.shop(id) }

    fun getShop(id: Int) = loadShop(id)
}

/** The carts in memory: shop id to offer id to count. */
class CartInteractor {

    /**
     * Every change replaces the map with a new immutable one, so the mapped flows always see whole
     * snapshots.
     */
    private val carts = MutableStateFlow(mapOf<Int, Map<Int, Float>>())

    /**
     * Lists one CartItem per offer in insertion order; an unknown shop gives an empty list.
     */
    private fun items(shopId: Int, carts: Map<Int, Map<Int, Float>>) =
        carts[shopId].orEmpty().map { (offerId, count) -> CartItem(offerId, count) }

    fun observeCartItems(shopId: Int) = carts.map { items(shopId, it) }

    fun getCartItems(shopId: Int) = Result.Success(items(shopId, carts.value))

    /**
     * Sums the counts over all shops, not just one. Example: counts of 1 and 0.5 give 1.5.
     */
    fun observeSummary() = carts.map { carts -> carts.values.flatMap { it.values }.sum() }

    /**
     * A null weight counts as 1, so a weight of 0.5 adds half an item.
     */
    fun incOfferPreOrder(shopId: Int, offerId: Int, offerWeight: Float?) = add(shopId, offerId, offerWeight ?: 1f)

    fun decOfferPreOrder(shopId: Int, offerId: Int, offerWeight: Float?) = add(shopId, offerId, -(offerWeight ?: 1f))

    fun incPreOrderCounter(shopId: Int, offerId: Int, offerWeight: Float?) = incOfferPreOrder(shopId, offerId, offerWeight)

    fun decPreOrderCounter(shopId: Int, offerId: Int, offerWeight: Float?) = decOfferPreOrder(shopId, offerId, offerWeight)

    /**
     * Removes the shop's whole cart; the Success wraps Unit.
     */
    fun deleteItem(shopId: Int) = Result.Success(carts.update { it - shopId })

    // An item whose count falls to 0 or below leaves the cart.
    private fun add(shopId: Int, offerId: Int, delta: Float) = Result.Success(carts.update { carts ->
        val cart = carts[shopId].orEmpty()
        // update retries this lambda if the map changes concurrently, so the lambda must stay free
        // of side effects. Example: an absent offer with a delta of -1 gives a count of -1, so
        // removing it changes nothing and no negative count is stored.
        val count = (cart[offerId] ?: 0f) + delta
        // A shop whose last item goes keeps an empty map, which items reads as an empty list.
        carts + (shopId to if (count > 0) cart + (offerId to count) else cart - offerId)
    })
}

class ConsumerInteractor(private val api: DlpApi) {

    /**
     * Null until a load succeeds; a later failed load keeps the last code.
     */
    private val qrCode = MutableStateFlow<QrCode?>(null)
    private val rank = MutableStateFlow<Rank?>(null)

    fun qrCodeFlow(): Flow<QrCode?> = qrCode

    fun rankFlow(): Flow<Rank?> = rank

    /**
     * Caches the code only on Success; a Failure or Error leaves the flow's previous value in
     * place.
     */
    fun loadQrCode() = resultOf { api.loadQrCode() }.onSuccess { qrCode.value = it }

    fun getProfile() = loadQrCode()

    /**
     * Rank is cached the same way: a failed load keeps the last rank in the flow, while the
     * returned Result reports the failure.
     */
    fun loadRank() = resultOf { api.loadRank() }.onSuccess { rank.value = it }
}

class NewsFeedInteractor(private val api: DlpApi) {
    fun load(shopId: Int, regionId: Int, offset: Int, limit: Int) = resultOf { api.newsFeed(shopId, regionId, offset, limit) }
}

class OffersInteractor(private val api: DlpApi) {
    fun load(source: OffersSource, sourceId: Int, regionId: Int, offset: Int, limit: Int) =
        resultOf { api.offers(source, sourceId, regionId, offset, limit) }
}

class PromotionsInteractor(private val api: DlpApi) {
    fun load(source: PromoSource, sourceId: Int, orderBy: PromoOrderBy, regionId: Int, offset: Int, limit: Int) =
        resultOf { api.promotions(source, sourceId, orderBy, regionId, offset, limit) }
}
