/*
 * Exposes a shop's cart to a fragment. The shop emitted by shopsInteractor.observe() drives live
 * streams of that shop's details and cart items, and each cart edit looks up the current shop
 * again at call time. A forever-observer on cartItems keeps isCartEmpty in step until onCleared
 * removes it.
 */
package ua.com.wl.presentation.screens.cart

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch
import shared.app.core.domain.base.interactor.errorResult
import shared.app.core.domain.base.interactor.execute
import shared.app.core.domain.base.interactor.noShopFlow
import shared.app.core.domain.base.interactor.observe
import shared.app.core.domain.model.remote.response.cart.CartItem
import shared.app.core.domain.model.remote.response.shop.Shop
import shared.app.core.domain.usecase.interactor.CartInteractor
import shared.app.core.domain.usecase.interactor.ShopsInteractor
import ua.com.wl.archetype.mvvm.view.fragment.StatelessFragmentViewModel
import ua.com.wl.dlp.domain.Result

class CartFragmentVM(
    application: Application,
    val cartInteractor: CartInteractor,
    val shopsInteractor: ShopsInteractor
) : StatelessFragmentViewModel(application) {

    /**
     * A null shop maps to noShopFlow(); flatMapLatest cancels the previous shop's stream whenever
     * a new shop is emitted.
     */
    val shop = shopsInteractor.observe()
        .flatMapLatest {
            it?.let {
                shopsInteractor.observeShop(it.id)
            } ?: noShopFlow()
        }.asLiveData(viewModelScope.coroutineContext)

    /**
     * With no shop, emptyFlow() emits nothing, so cartItems keeps its last list and isCartEmpty is
     * not recomputed.
     */
    val cartItems = shopsInteractor.observe()
        .flatMapLatest {
            it?.let {
                cartInteractor.observeCartItems(it.id)
            } ?: emptyFlow()
        }.asLiveData(viewModelScope.coroutineContext)

    val cartSummary = cartInteractor.observeSummary()
        .asLiveData(viewModelScope.coroutineContext)

    val currentShop = MutableLiveData<Shop>()

    val isCartEmpty = MutableLiveData<Boolean>(false)

    /**
     * A null list and a list of zero items both set isCartEmpty to true.
     */
    val cartEmptyObserver = Observer<List<CartItem>> { cartItems ->
        isCartEmpty.value = cartItems == null || cartItems.isEmpty()
    }

    init {
        // observeForever keeps cartItems collecting without a lifecycle owner, so isCartEmpty
        // updates even when no view observes it.
        cartItems.observeForever(cartEmptyObserver)
    }

    /**
     * Returns null when either the shop lookup or the cart lookup yields no data.
     */
    suspend fun fetchCart(): List<CartItem>? = shopsInteractor.execute().data?.let { shop ->
        cartInteractor.getCartItems(shop.id).data
    }

    // Runs the action for the current shop; without a shop the result is an error.
    suspend fun <T> fetchCurrentShop(action: suspend (shop: Shop) -> Result<T>) {
        // flatMap runs action only on a successful lookup; a successful but null shop becomes
        // errorResult(). The final result is not returned to callers.
        shopsInteractor.execute().flatMap {
            it?.let {
                action(it)
            } ?: errorResult()
        }
    }

    suspend fun fetchShop(): Shop? = shopsInteractor.execute().data?.let { shop ->
        shopsInteractor.getShop(shop.id).data
    }

    fun clearCart() {
        viewModelScope.launch {
            fetchCurrentShop {
                cartInteractor.deleteItem(it.id)
            }
        }
    }

    /**
     * Launched in viewModelScope, so the call is cancelled if the view model is cleared first; its
     * Result is not inspected here.
     */
    fun incOfferPreOrderCounter(offerId: Int, offerWeight: Float?) {
        viewModelScope.launch {
            fetchCurrentShop {
                cartInteractor.incPreOrderCounter(it.id, offerId, offerWeight)
            }
        }
    }

    fun decOfferPreOrderCounter(offerId: Int, offerWeight: Float?) {
        viewModelScope.launch {
            fetchCurrentShop {
                cartInteractor.decPreOrderCounter(it.id, offerId, offerWeight)
            }
        }
    }

    /**
     * Removing the forever-observer here stops cartItems from holding a reference to this view
     * model after it is cleared.
     */
    override fun onCleared() {
        cartItems.removeObserver(cartEmptyObserver)
    }
}
