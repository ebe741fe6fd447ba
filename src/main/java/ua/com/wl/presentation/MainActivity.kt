/*
 * Wires the app by hand. onCreate builds one API client and one instance of each interactor, hands
 * the shared ones to the screen ViewModels, registers those models in a ViewModelStore, and starts
 * authentication and the home screen. The home and cart models share the cart and shops
 * interactors, so a counter change on one screen shows on the other. The splash and home models
 * share the consumer interactor.
 */
package ua.com.wl.presentation

import android.app.Activity
import android.location.LocationManager
import android.os.Bundle
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import app.core.base.domain.interactor.common.AuthInteractor
import kotlinx.coroutines.launch
import shared.app.core.domain.usecases.interactors.CartInteractor
import shared.app.core.domain.usecases.interactors.ConsumerInteractor
import shared.app.core.domain.usecases.interactors.NewsFeedInteractor
import shared.app.core.domain.usecases.interactors.OffersInteractor
import shared.app.core.domain.usecases.interactors.PromotionsInteractor
import shared.app.core.domain.usecases.interactors.ShopsInteractor
import ua.com.wl.data.properties.Configurator
import ua.com.wl.dlp.data.api.DlpApi
import ua.com.wl.dlp.data.store.AuthDataStore
import ua.com.wl.presentation.screens.auth.splash.SplashFragmentVM
import ua.com.wl.presentation.screens.cart.CartFragmentVM
import ua.com.wl.presentation.screens.cart.ordering.OrderRepository
import ua.com.wl.presentation.screens.cart.ordering.OrderingFragmentVM
import ua.com.wl.presentation.screens.home.HomeFragmentVM

class MainActivity : Activity() {

    /**
     * Built when the activity object is created, so it can be filled before onCreate reads it.
     */
    val api = DlpApi()

    /**
     * Owned by this activity; the models are cleared only through it, in onDestroy.
     */
    private val viewModelStore = ViewModelStore()

    /**
     * Set in onCreate; reading one of these before then throws.
     */
    lateinit var splashVM: SplashFragmentVM
    lateinit var homeVM: HomeFragmentVM
    lateinit var cartVM: CartFragmentVM
    lateinit var orderingVM: OrderingFragmentVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val authDataStore = AuthDataStore(this)
        val cartInteractor = CartInteractor()
        val consumerInteractor = ConsumerInteractor(api)
        // Last known GPS positions are read from the platform location service.
        val shopsInteractor = ShopsInteractor(api, getSystemService(LOCATION_SERVICE) as LocationManager)
        splashVM = SplashFragmentVM(application, authDataStore, AuthInteractor(api, authDataStore), consumerInteractor)
        homeVM = HomeFragmentVM(
            application, Configurator(this), NewsFeedInteractor(api), PromotionsInteractor(api),
            cartInteractor, OffersInteractor(api), shopsInteractor, consumerInteractor
        )
        cartVM = CartFragmentVM(application, cartInteractor, shopsInteractor)
        orderingVM = OrderingFragmentVM(application, OrderRepository(api))
        // Keyed by class name, so each model type takes one slot.
        listOf(splashVM, homeVM, cartVM, orderingVM).forEach { viewModelStore.put(it.javaClass.name, it) }

        // Runs in the splash model's scope, so clearing the store cancels an authentication that
        // has not finished.
        splashVM.viewModelScope.launch { splashVM.authentication() }
        homeVM.onLaunch()
    }

    override fun onDestroy() {
        // Clearing the store clears every model and cancels its viewModelScope before the activity
        // finishes destroying.
        viewModelStore.clear()
        super.onDestroy()
    }
}
