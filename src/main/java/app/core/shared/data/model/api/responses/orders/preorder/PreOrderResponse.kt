/*
 * Server reply to a pre-order: the order id, the payment method used and an optional payment
 * payload string.
 */
package app.core.shared.data.model.api.responses.orders.preorder

import app.core.shared.data.model.db.entities.shop.preorder.PaymentMethod

data class PreOrderResponse(val orderId: Int, val paymentDetails: PaymentDetails, val paymentPayload: PaymentPayload?) {
    data class PaymentDetails(val paymentMethod: PaymentMethod)

    data class PaymentPayload(val data: String)
}
