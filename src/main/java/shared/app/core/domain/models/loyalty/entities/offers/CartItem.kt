/*
 * Cart line: an offer id and its count, which can be fractional because counters add offer
 * weights.
 */
package shared.app.core.domain.models.loyalty.entities.offers

data class CartItem(val offerId: Int, val count: Float)
