package shared.app.core.domain.models.content.feed.news

data class EmptyFlows(val id: Int)
