/*
 * Stand-in for the platform's server, which can't be had here: it answers from what a run puts
 * into its fields, and refuses with an exception whose message is the server's error code.
 */
package ua.com.wl.dlp.data.api

import app.core.shared.data.model.api.responses.orders.preorder.PreOrderResponse
import app.core.shared.data.model.db.entities.shop.preorder.PaymentMethod
import java.util.UUID
import shared.app.core.domain.models.content.feed.news.NewsFeedItem
import shared.app.core.domain.models.content.feed.promotions.PromotionList
import shared.app.core.domain.models.loyalty.entities.consumer.qr.QrCode
import shared.app.core.domain.models.loyalty.entities.consumer.rank.Rank
import shared.app.core.domain.models.loyalty.entities.offers.CartItem
import shared.app.core.domain.models.loyalty.entities.shops.Shop
import ua.com.wl.dlp.data.api.responses.CouponsPage
import ua.com.wl.dlp.data.api.responses.Resource
import ua.com.wl.dlp.data.api.responses.coupons.Coupon
import ua.com.wl.dlp.data.db.entities.embedded.shop.PreOrderRequest
import ua.com.wl.dlp.domain.interactors.OffersSource
import ua.com.wl.dlp.domain.interactors.PromoOrderBy
import ua.com.wl.dlp.domain.interactors.PromoSource

/**
 * refreshToken accepts each refresh token once, removing it and issuing a new pair whose access
 * token authenticate then accepts for one hour. List calls slice the stored list by offset and
 * limit, and an unknown id gives an empty list. createPreOrder numbers orders by how many are
 * stored and attaches a payment payload only for online payment.
 */
class DlpApi {
    /** Access token to the time (ms) it expires at. */
    val accessTokens = mutableMapOf<String, Long>()
    val refreshTokens = mutableSetOf<String>()
    var qrCode: QrCode? = null
    var rank: Rank? = null
    val shops = mutableListOf<Shop>()
    /** Shop id to items. */
    val newsFeeds = mutableMapOf<Int, List<NewsFeedItem>>()
    val offers = mutableMapOf<Int, List<CartItem>>()
    val promotions = mutableMapOf<Int, List<PromotionList>>()
    val coupons = mutableListOf<Coupon>()
    val preOrders = mutableListOf<PreOrderRequest>()

    fun authenticate(accessToken: String?) {
        val expiresAt = accessTokens[accessToken] ?: error("ERROR_JWT_INVALID")
        if (expiresAt < System.currentTimeMillis()) error("ERROR_JWT_EXPIRED")
    }

    fun refreshToken(refreshToken: String?): Pair<String, String> {
        if (!refreshTokens.remove(refreshToken)) error("ERROR_JWT_INVALID")
        val tokens = UUID.randomUUID().toString() to UUID.randomUUID().toString()
        accessTokens[tokens.first] = System.currentTimeMillis() + 3_600_000
        refreshTokens += tokens.second
        return tokens
    }

    fun loadQrCode() = qrCode ?: error("ERROR_NOT_FOUND")

    fun loadRank() = rank ?: error("ERROR_NOT_FOUND")

    fun shop(id: Int) = shops.find { it.id == id } ?: error("ERROR_SHOP_NOT_FOUND")

    // Serves one region, whatever the id.
    fun newsFeed(shopId: Int, regionId: Int, offset: Int, limit: Int) = page(newsFeeds[shopId], offset, limit)

    fun offers(source: OffersSource, sourceId: Int, regionId: Int, offset: Int, limit: Int) =
        page(offers[sourceId], offset, limit)

    fun promotions(source: PromoSource, sourceId: Int, orderBy: PromoOrderBy, regionId: Int, offset: Int, limit: Int) =
        page(promotions[sourceId]?.sortedByDescending { it.percent }, offset, limit)

    /** Pages of 10 from 1; a page past the last has no data. */
    fun coupons(page: Int) = Resource(coupons.chunked(10).getOrNull(page - 1)?.let { CouponsPage(it) })

    fun createPreOrder(request: PreOrderRequest): PreOrderResponse {
        if (request.items.isEmpty()) error("ERROR_CART_EMPTY")
        preOrders += request
        val orderId = preOrders.size
        val payload = PreOrderResponse.PaymentPayload("order=$orderId&shop=${request.shopId}")
        return PreOrderResponse(orderId, PreOrderResponse.PaymentDetails(request.paymentMethod), payload.takeIf { request.paymentMethod == PaymentMethod.ONLINE })
    }

    private fun <T> page(items: List<T>?, offset: Int, limit: Int) = items.orEmpty().drop(offset).take(limit)
}
