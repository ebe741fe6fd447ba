/*
 * Screen state model: a loading or error state, an optional one-off event and a completion flag.
 */
package app.core.shared.presentation.viewmodel.state

sealed interface State

data class LoadingState(val isBlocking: Boolean) : State

data class ErrorState(val exception: Exception) : State

data class ViewState<E>(val state: State? = null, val event: E? = null, val completed: Boolean = false)
