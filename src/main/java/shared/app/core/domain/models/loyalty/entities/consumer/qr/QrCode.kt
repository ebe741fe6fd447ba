/*
 * Consumer QR code that holds its code string.
 */
package shared.app.core.domain.models.loyalty.entities.consumer.qr

data class QrCode(val code: String)
