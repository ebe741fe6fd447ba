/*
 * Loads one numbered page of coupons from the API. An IOException becomes a Failure and any other
 * exception becomes an Error.
 */
package ua.com.wl.dlp.domain.interactors.impl

import ua.com.wl.dlp.data.api.DlpApi
import ua.com.wl.dlp.data.api.responses.CouponsPage
import ua.com.wl.dlp.data.api.responses.Resource
import ua.com.wl.dlp.data.api.responses.coupons.Coupon
import ua.com.wl.dlp.domain.Result
import ua.com.wl.dlp.domain.resultOf

class CouponsInteractorImpl(private val api: DlpApi) {
    fun loadCoupons(page: Int): Result<Resource<CouponsPage<Coupon>>> = resultOf { api.coupons(page) }
}
