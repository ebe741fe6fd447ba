/*
 * Re-exports the offers cart item model under this package name.
 */
package shared.app.core.domain.model.remote.response.cart

typealias CartItem = shared.app.core.domain.models.loyalty.entities.offers.CartItem
