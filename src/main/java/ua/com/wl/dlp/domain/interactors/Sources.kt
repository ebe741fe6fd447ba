/*
 * Enums that name the offers source, the promotions source and the promotion order.
 */
package ua.com.wl.dlp.domain.interactors

enum class OffersSource { SHOP }

enum class PromoSource { SHOP }

enum class PromoOrderBy { PERCENT_DESC }
