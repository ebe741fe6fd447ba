/*
 * News feed entry identified only by its integer id.
 */
package shared.app.core.domain.models.content.feed.news

data class NewsFeedItem(val id: Int)
