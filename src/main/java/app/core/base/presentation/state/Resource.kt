/*
 * Sealed states a screen moves through: idle, loading, success with data, error with an optional
 * cause, and completed.
 */
package app.core.base.presentation.state

sealed class Resource<out T> {
    object Idle : Resource<Nothing>()
    object Loading : Resource<Nothing>()
    data class Success<out T>(val data: T) : Resource<T>()
    data class Error(val cause: Throwable?) : Resource<Nothing>()
    object Completed : Resource<Nothing>()
}
