/*
 * Promotion entry that holds an id and a percent value.
 */
package shared.app.core.domain.models.content.feed.promotions

data class PromotionList(val id: Int, val percent: Int)
