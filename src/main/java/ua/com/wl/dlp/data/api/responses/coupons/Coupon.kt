/*
 * Coupon and wallet coupon models, each identified by an id.
 */
package ua.com.wl.dlp.data.api.responses.coupons

data class Coupon(val id: Int)

data class WalletCoupon(val id: Int)
