/*
 * Consumer rank that holds its name.
 */
package shared.app.core.domain.models.loyalty.entities.consumer.rank

data class Rank(val name: String)
