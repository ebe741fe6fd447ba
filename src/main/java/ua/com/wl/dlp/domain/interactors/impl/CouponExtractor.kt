/*
 * Returns a Resource's Coupon data, or null when the resource is null.
 */
package ua.com.wl.dlp.domain.interactors.impl

import ua.com.wl.dlp.data.api.responses.Resource
import ua.com.wl.dlp.data.api.responses.coupons.Coupon

object CouponExtractor : (Resource<Coupon>?) -> Coupon? {
    override fun invoke(resource: Resource<Coupon>?): Coupon? = resource?.data
}
