/*
 * Re-exports the offers cart item model under this package name.
 */
package app.core.shared.data.model.db.entities.cart

typealias CartItem = shared.app.core.domain.models.loyalty.entities.offers.CartItem
