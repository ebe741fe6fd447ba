/*
 * Setters that move a Resource state flow between its states. setSuccess exists only for Unit
 * flows and stores Success(Unit). setError stores a cause that may be null.
 */
package shared.ui.flow.state.ext

import app.core.base.presentation.state.Resource
import kotlinx.coroutines.flow.MutableStateFlow

fun <T> MutableStateFlow<Resource<T>>.setIdle() { value = Resource.Idle }

fun <T> MutableStateFlow<Resource<T>>.setLoading() { value = Resource.Loading }

fun MutableStateFlow<Resource<Unit>>.setSuccess() { value = Resource.Success(Unit) }

fun <T> MutableStateFlow<Resource<T>>.setError(cause: Throwable?) { value = Resource.Error(cause) }

fun <T> MutableStateFlow<Resource<T>>.setCompleted() { value = Resource.Completed }
