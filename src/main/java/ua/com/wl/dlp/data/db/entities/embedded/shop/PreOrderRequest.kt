/*
 * Request body for a pre-order: the shop, a pick-up time string, the payment method and the cart
 * items. toPreOrderRequest takes the method from the params and everything else from its
 * arguments.
 */
package ua.com.wl.dlp.data.db.entities.embedded.shop

import app.core.shared.data.model.db.entities.cart.CartItem
import app.core.shared.data.model.db.entities.shop.preorder.PaymentMethod
import app.core.shared.data.model.db.entities.shop.preorder.PreOrderParams

data class PreOrderRequest(val shopId: Int, val takeAwayTime: String, val paymentMethod: PaymentMethod, val items: List<CartItem>)

fun PreOrderParams.toPreOrderRequest(shopId: Int, takeAwayTime: String, cart: List<CartItem>) =
    PreOrderRequest(shopId, takeAwayTime, paymentMethod, cart)
