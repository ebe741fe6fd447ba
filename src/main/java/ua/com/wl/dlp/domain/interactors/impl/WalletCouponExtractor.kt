/*
 * Returns the WalletCoupon carried by a Resource, or null when the resource itself is null.
 */
package ua.com.wl.dlp.domain.interactors.impl

import ua.com.wl.dlp.data.api.responses.Resource
import ua.com.wl.dlp.data.api.responses.coupons.WalletCoupon

object WalletCouponExtractor : (Resource<WalletCoupon>?) -> WalletCoupon? {
    override fun invoke(resource: Resource<WalletCoupon>?): WalletCoupon? = resource?.data
}
