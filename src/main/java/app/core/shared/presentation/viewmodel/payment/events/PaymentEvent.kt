/*
 * Payment outcome event that carries the order id and optional payment data.
 */
package app.core.shared.presentation.viewmodel.payment.events

sealed class PaymentEvent {
    data class Success(val orderId: Int, val paymentData: PaymentData?) : PaymentEvent()
}

data class PaymentData(val data: String)
