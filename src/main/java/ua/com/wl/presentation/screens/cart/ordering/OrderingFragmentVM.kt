/*
 * Holds the ordering screen's state: a LiveData of ViewState for the pre-order flow, the selected
 * index and the pre-order handler, which is given this model. OrderRepository sends the request to
 * the API.
 */
package ua.com.wl.presentation.screens.cart.ordering

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.core.shared.data.model.api.responses.orders.preorder.PreOrderResponse
import app.core.shared.presentation.viewmodel.payment.events.PaymentEvent
import app.core.shared.presentation.viewmodel.state.ViewState
import java.util.Date
import ua.com.wl.archetype.mvvm.view.fragment.StatelessFragmentViewModel
import ua.com.wl.dlp.data.api.DlpApi
import ua.com.wl.dlp.data.db.entities.embedded.shop.PreOrderRequest
import ua.com.wl.dlp.domain.Result
import ua.com.wl.dlp.domain.resultOf

class OrderingFragmentVM(application: Application, val orderRepository: OrderRepository) :
    StatelessFragmentViewModel(application) {

    val preOrderState = MutableLiveData<ViewState<PaymentEvent>>()

    val selectedIndex = MutableLiveData<Int>()

    val indexProvider = IndexProvider()

    val createPreOrder = CreatePreOrderHandler(this)

    /**
     * Each slot is 15 minutes. Example: 2 slots give the current time plus 30 minutes.
     */
    fun computePreOrderValue(slots: Int) = Date(System.currentTimeMillis() + slots * 15 * 60_000L)
}

class IndexProvider {
    fun defaultIndex() = 0
}

class OrderRepository(private val api: DlpApi) {
    /**
     * A Success may still carry a null response.
     */
    fun createPreOrder(request: PreOrderRequest): Result<PreOrderResponse?> = resultOf { api.createPreOrder(request) }
}
