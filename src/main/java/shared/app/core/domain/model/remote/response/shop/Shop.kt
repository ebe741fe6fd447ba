/*
 * Re-exports the loyalty shop model under this package name.
 */
package shared.app.core.domain.model.remote.response.shop

typealias Shop = shared.app.core.domain.models.loyalty.entities.shops.Shop
