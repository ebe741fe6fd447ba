/*
 * Pre-order parameters that hold just the payment method: cash, card or online.
 */
package app.core.shared.data.model.db.entities.shop.preorder

data class PreOrderParams(val paymentMethod: PaymentMethod)

enum class PaymentMethod { CASH, CARD, ONLINE }
