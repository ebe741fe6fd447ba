/*
 * Shop with an id and coordinates; its position is compared with the device location to find the
 * nearest shop.
 */
package shared.app.core.domain.models.loyalty.entities.shops

data class Shop(val id: Int, val latitude: Double, val longitude: Double)
