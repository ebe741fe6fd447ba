/*
 * Extensions that update a LiveData of ViewState. postState replaces the whole value, so any
 * pending event and the completion flag are dropped. postEvent and markCompleted copy the current
 * value, or an empty ViewState when none is set, and change only their own field.
 */
package common.ui.state.livedata.extensions

import androidx.lifecycle.MutableLiveData
import app.core.shared.data.model.api.responses.orders.preorder.PreOrderResponse
import app.core.shared.presentation.viewmodel.payment.events.PaymentData
import app.core.shared.presentation.viewmodel.state.LoadingState
import app.core.shared.presentation.viewmodel.state.State
import app.core.shared.presentation.viewmodel.state.ViewState

// Each sets the value at once, on the main thread.
fun <E> MutableLiveData<ViewState<E>>.postState(state: State) { value = ViewState(state) }

fun <E> MutableLiveData<ViewState<E>>.hideLoading() {
    // Clears only a loading state; an error state or an unset value is left as it is.
    value?.takeIf { it.state is LoadingState }?.let { value = it.copy(state = null) }
}

fun <E> MutableLiveData<ViewState<E>>.postEvent(event: E?) { value = (value ?: ViewState()).copy(event = event) }

fun <E> MutableLiveData<ViewState<E>>.markCompleted() { value = (value ?: ViewState()).copy(completed = true) }

fun PreOrderResponse.PaymentPayload?.toPaymentData(): PaymentData? = this?.let { PaymentData(it.data) }
