/*
 * Returns the coupons page held by a Resource, or null when none is passed; the singleton keeps no
 * state.
 */
package ua.com.wl.dlp.domain.interactors.impl

import ua.com.wl.dlp.data.api.responses.CouponsPage
import ua.com.wl.dlp.data.api.responses.Resource
import ua.com.wl.dlp.data.api.responses.coupons.Coupon

object CouponsPageExtractor : (Resource<CouponsPage<Coupon>>?) -> CouponsPage<Coupon>? {
    override fun invoke(resource: Resource<CouponsPage<Coupon>>?): CouponsPage<Coupon>? = resource?.data
}
