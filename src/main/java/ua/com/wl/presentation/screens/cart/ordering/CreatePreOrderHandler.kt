/*
 * Submits a pre-order for a shop on a background dispatcher and reports progress through the view
 * model's preOrderState. The selected index, the order value and the repository all come from the
 * shared view model. Loading is posted first, then either a payment event or an error state, and
 * the state is finally marked completed.
 */
package ua.com.wl.presentation.screens.cart.ordering

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import common.ui.state.livedata.extensions.hideLoading
import common.ui.state.livedata.extensions.markCompleted
import common.ui.state.livedata.extensions.postEvent
import common.ui.state.livedata.extensions.postState
import common.ui.state.livedata.extensions.toPaymentData
import app.core.shared.data.common.helpers.InteractorHelpers
import app.core.shared.data.model.api.responses.orders.preorder.PreOrderResponse
import app.core.shared.data.model.db.entities.shop.preorder.PaymentMethod
import app.core.shared.data.model.db.entities.shop.preorder.PreOrderParams
import app.core.shared.data.model.db.entities.cart.CartItem
import app.core.shared.presentation.viewmodel.state.ErrorState
import app.core.shared.presentation.viewmodel.state.LoadingState
import app.core.shared.presentation.viewmodel.payment.events.PaymentEvent
import app.core.shared.utils.AppDispatchers
import ua.com.wl.dlp.data.db.entities.embedded.shop.toPreOrderRequest

/**
 * Implementing Function3 lets the handler be passed wherever a (shopId, params, cart) callback is
 * expected, and all state it touches lives in vm.
 */
class CreatePreOrderHandler(
    private val vm: OrderingFragmentVM
) : Function3<Int, PreOrderParams, List<CartItem>, Unit> {

    override fun invoke(shopId: Int, preOrderParams: PreOrderParams, cart: List<CartItem>) {
        vm.viewModelScope.launch {
            // Loading is posted before switching threads, so it appears before the request starts.
            vm.preOrderState.postState(LoadingState(false))
            withContext(AppDispatchers.background) {
                // Falls back to the provider's default when nothing is selected
                val index = vm.selectedIndex.value ?: vm.indexProvider.defaultIndex()
                // The value is computed for index + 1, so a selected index of 0 asks
                // computePreOrderValue for 1, and the result is formatted by InteractorHelpers
                // before going into the request.
                vm.orderRepository.createPreOrder(
                    preOrderParams.toPreOrderRequest(
                        shopId,
                        InteractorHelpers.format(vm.computePreOrderValue(index + 1)),
                        cart
                    )
                )
            }
                .onComplete { vm.preOrderState.hideLoading() }
                .onSuccess { response: PreOrderResponse? ->
                    // Only online payment leads to a payment event
                    val needsPayment =
                        response?.paymentDetails?.paymentMethod == PaymentMethod.ONLINE
                    // Every success posts an event: a payment event for online payment, otherwise
                    // null.
                    vm.preOrderState.postEvent(
                        if (needsPayment) {
                            // response cannot be null here, because needsPayment is true only when
                            // the ?. chain reached ONLINE.
                            PaymentEvent.Success(
                                orderId = response!!.orderId,
                                paymentData = response.paymentPayload.toPaymentData()
                            )
                        } else {
                            null
                        }
                    )
                }
                .onError { vm.preOrderState.postState(ErrorState(it)) }
                .onComplete { vm.preOrderState.markCompleted() }
        }
    }

}
