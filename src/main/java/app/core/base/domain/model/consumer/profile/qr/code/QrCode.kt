/*
 * Re-exports the loyalty QR code model under this package name.
 */
package app.core.base.domain.model.consumer.profile.qr.code

typealias QrCode = shared.app.core.domain.models.loyalty.entities.consumer.qr.QrCode
