/*
 * Builds a new CouponsPagingSource from the stored page count and interactor on every call.
 */
package ua.com.wl.dlp.domain.interactors.impl

import androidx.paging.PagingSource
import ua.com.wl.dlp.data.api.responses.coupons.Coupon
import ua.com.wl.dlp.domain.paging.sources.coupons.CouponsPagingSource

class CouponsPagingSourceFactory(
    private val pagesCount: Int,
    private val interactor: CouponsInteractorImpl
) : () -> PagingSource<Int, Coupon> {
    /**
     * The Paging library asks for a new source after invalidation, since an invalidated
     * PagingSource cannot be reused.
     */
    override fun invoke(): PagingSource<Int, Coupon> = CouponsPagingSource(pagesCount, interactor)
}
