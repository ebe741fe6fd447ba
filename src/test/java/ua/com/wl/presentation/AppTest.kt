/*
 * Robolectric tests that build the real MainActivity with a filled DlpApi and check each screen
 * model end to end: splash tokens and profile, home feeds, the shop and counters, the cart,
 * pre-orders and coupon paging. The helpers at the bottom build the activity, optionally with GPS
 * granted and a last location. They also drain the main looper, poll for asynchronous results and
 * read Paging flows into lists.
 */
package ua.com.wl.presentation

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.paging.*
import app.core.base.presentation.state.Resource
import app.core.shared.data.model.db.entities.shop.preorder.*
import app.core.shared.presentation.viewmodel.payment.events.*
import app.core.shared.presentation.viewmodel.state.*
import java.text.SimpleDateFormat
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import shared.app.core.domain.models.content.feed.news.NewsFeedItem
import shared.app.core.domain.models.content.feed.promotions.PromotionList
import shared.app.core.domain.models.loyalty.entities.consumer.qr.QrCode
import shared.app.core.domain.models.loyalty.entities.consumer.rank.Rank
import shared.app.core.domain.models.loyalty.entities.offers.CartItem
import shared.app.core.domain.models.loyalty.entities.shops.Shop
import ua.com.wl.dlp.data.api.DlpApi
import ua.com.wl.dlp.data.api.responses.CouponsPage
import ua.com.wl.dlp.data.api.responses.Resource as Data
import ua.com.wl.dlp.data.api.responses.coupons.*
import ua.com.wl.dlp.domain.interactors.impl.*

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun startsTheScreens() = with(main { qrCode = QrCode("Q") }.get()) {
        homeVM.qrCode.observeForever {}
        // The QR code arrives asynchronously, so the test polls until the value is set.
        waitUntil { homeVM.qrCode.value != null }
        // No stored token: an error without a cause.
        assertEquals(listOf(Resource.Error(null), QrCode("Q"), false, null),
            listOf(splashVM.authState.value, homeVM.qrCode.value, cartVM.isCartEmpty.value, orderingVM.preOrderState.value))
    }

    @Test
    fun splashChecksAndRefreshesTheTokens() = with(main { accessTokens += mapOf("ok" to Long.MAX_VALUE, "old" to 0L); refreshTokens += "r" }.get().splashVM) {
        // Saves the token with refresh token r unless the token is null, runs authentication and
        // returns the resulting state.
        fun check(accessToken: String?): Resource<Unit> {
            accessToken?.let { authDataStore.save(it, "r") }
            runBlocking { authentication() }
            return authState.value
        }
        // null: the stored pair; the refresh revoked "r".
        assertEquals(listOf(Resource.Error(null), Resource.Completed, Resource.Success(Unit), Resource.Completed),
            listOf(check(""), check("ok"), check("old"), check(null)))
        // An unknown token is refused by the server, and the server's error code becomes the
        // exception message.
        assertEquals("ERROR_JWT_INVALID", (check("unknown") as Resource.Error).cause?.message)
    }

    @Test
    fun splashFetchesTheProfile() = with(main { qrCode = QrCode("Q") }.get()) {
        // Returns the served code; once the API serves none, fetchProfile throws
        // IllegalStateException.
        assertEquals(QrCode("Q"), runBlocking { splashVM.fetchProfile() })
        api.qrCode = null
        // The trailing let discards the returned exception, so the with block, and with it the
        // test function, returns Unit as JUnit needs.
        assertThrows(IllegalStateException::class.java) { runBlocking { splashVM.fetchProfile() } }.let {}
    }

    @Test
    fun homeShowsTheNearestShopOnlyWhenLocated() {
        // Without a location no shop becomes current. So the offers are empty, fetchShop gives
        // null and the cart list stays unset after the counter call.
        with(main { shops += kyiv; offers[2] = listOf(CartItem(9, 0f)) }.get()) {
            homeVM.incOfferPreOrderCounter(9, null)
            assertEquals(listOf(listOf<Any>(), null, null), listOf(homeVM.offers.read(), runBlocking { homeVM.fetchShop() }, cartVM.cartItems.value))
        }
        // With a location, the nearest shop, kyiv, becomes current and its offers load.
        with(located { offers[2] = listOf(CartItem(9, 0f)) }.get().homeVM) {
            // An observer is attached so that shop has a value to read.
            shop.observeForever {}
            assertEquals(listOf(listOf(CartItem(9, 0f)), kyiv, kyiv), listOf(offers.read(), shop.value, runBlocking { fetchShop() }))
        }
    }

    @Test
    fun homeFetchesTheRank() = with(main { rank = Rank("Gold") }.get()) {
        homeVM.rank.observeForever {}
        val rank = runBlocking { homeVM.fetchRank() }
        // List elements are evaluated in order. So rank.value is read before the second fetch,
        // which returns null once no rank is served.
        api.rank = null
        assertEquals(listOf(Rank("Gold"), Rank("Gold"), null), listOf(rank, homeVM.rank.value, runBlocking { homeVM.fetchRank() }))
    }

    @Test
    fun homePagesTheShopsFeeds() = with(located {
        newsFeeds[2] = List(70) { NewsFeedItem(it) }
        offers[2] = listOf(CartItem(1, 0f))
        promotions[2] = listOf(PromotionList(1, 10), PromotionList(2, 30), PromotionList(3, 20))
    }.get().homeVM) {
        assertEquals(listOf(CartItem(1, 0f)), offers.read())
        // read(2) scrolls once, so the 70 items come from a first load of 60 plus one page of 10.
        assertEquals(List(70) { NewsFeedItem(it) }, newsFeed.read(2))
        // Promotions come back ordered by percent, highest first.
        assertEquals(listOf(30, 20, 10), promotions.read().map { it.percent })
    }

    @Test
    fun homeCountersChangeTheCart() = with(located().get()) {
        homeVM.incOfferPreOrderCounter(5, null)
        homeVM.incOfferPreOrderCounter(5, 0.5f)
        homeVM.incOfferPreOrderCounter(7, null)
        homeVM.decOfferPreOrderCounter(7, null)
        // Drains the main looper so the cart LiveData picks up the updates.
        idle()
        // Offer 5 gets 1 + 0.5 = 1.5. Offer 7 goes to 1 and back to 0, so it is removed.
        assertEquals(listOf(CartItem(5, 1.5f)), cartVM.cartItems.value)
    }

    @Test
    fun cartShowsAndCountsTheCurrentShopsItems() {
        with(main().get().cartVM) {
            incOfferPreOrderCounter(5, null)
            // Without a current shop, the cart and the shop read null and the summary is 0.
            assertEquals(listOf(null, null, 0f), runBlocking { listOf(fetchCart(), fetchShop(), cartSummary.apply { observeForever {} }.value) })
        }
        with(located().get().apply { homeVM.offers.read() }.cartVM) {
            listOf(cartSummary, shop).forEach { it.observeForever {} }
            incOfferPreOrderCounter(5, null)
            incOfferPreOrderCounter(5, null)
            incOfferPreOrderCounter(7, 0.5f)
            decOfferPreOrderCounter(5, null)
            idle()
            // Offer 5 gets 1 + 1 - 1 = 1 and offer 7 gets 0.5, so the summary is 1 + 0.5 = 1.5.
            val items = listOf(CartItem(5, 1f), CartItem(7, 0.5f))
            assertEquals(listOf(items, false, 1.5f, kyiv, items, kyiv),
                listOf(cartItems.value, isCartEmpty.value, cartSummary.value, shop.value) + runBlocking { listOf(fetchCart(), fetchShop()) })
        }
    }

    @Test
    fun cartClearsAndIsClearedWithTheActivity() {
        val activity = located().apply { get().homeVM.offers.read() }
        with(activity.get().cartVM) {
            incOfferPreOrderCounter(5, null)
            idle()
            assertEquals(false, isCartEmpty.value)
            clearCart()
            idle()
            // After clearCart and destroy, the cart reads as empty and cartItems has no observers
            // left.
            activity.destroy()
            assertEquals(listOf(true, false), listOf(isCartEmpty.value, cartItems.hasObservers()))
        }
    }

    @Test
    fun orderingCreatesPreOrders() = with(main().get()) {
        val states = mutableListOf<ViewState<PaymentEvent>>()
        orderingVM.preOrderState.observeForever { states += it }
        val cart = listOf(CartItem(5, 2f))
        // First and last state, pick-up time in minutes from now.
        fun order(method: PaymentMethod, items: List<CartItem> = cart): List<Any?> {
            states.clear()
            orderingVM.createPreOrder(2, PreOrderParams(method), items)
            // Waits for the completion flag, which the last state of each pre-order carries.
            waitUntil { states.last().completed }
            val time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse(api.preOrders.last().takeAwayTime)!!.time
            // Adding 30 seconds before the integer division by a minute rounds to the nearest
            // minute. Example: 29 min 45 s becomes 30.
            return listOf(states.first().state, states.last(), (time - System.currentTimeMillis() + 30_000) / 60_000)
        }

        // Index 1 gives a pick-up time 30 minutes ahead; a null index gives 15 minutes.
        orderingVM.selectedIndex.value = 1
        // An online order completes with a payment event that carries the payload as payment data.
        val paid = ViewState(null, PaymentEvent.Success(1, PaymentData("order=1&shop=2")), true)
        assertEquals(listOf(LoadingState(false), paid, 30L), order(PaymentMethod.ONLINE))
        assertEquals(listOf(2, PaymentMethod.ONLINE, cart), api.preOrders[0].run { listOf(shopId, paymentMethod, items) })
        orderingVM.selectedIndex.value = null
        // A cash order gives no event, only completion.
        assertEquals(listOf(LoadingState(false), ViewState(null, null, true), 15L), order(PaymentMethod.CASH))
        val refused = order(PaymentMethod.CASH, listOf())[1] as ViewState<*>
        // An empty cart is refused: the ErrorState carries the server's code, and completion is
        // still marked.
        assertEquals(listOf("ERROR_CART_EMPTY", true), listOf((refused.state as ErrorState).exception.message, refused.completed))
    }

    @Test
    fun couponsArePagedUpToPagesCount() {
        // Pages of 10: the third is short, a fourth has no data.
        val interactor = CouponsInteractorImpl(DlpApi().apply { coupons += List(25) { Coupon(it) } })
        // read(5) scrolls well past the end, so only pagesCount limits the result.
        fun read(pagesCount: Int) = Pager(PagingConfig(10), pagingSourceFactory = CouponsPagingSourceFactory(pagesCount, interactor)).flow.read(5)
        // With pagesCount 2, paging stops after two pages of 10; with 4, every coupon shows.
        assertEquals(listOf(List(20) { Coupon(it) }, List(25) { Coupon(it) }), listOf(read(2), read(4)))
    }

    @Test
    fun extractorsGiveTheDataOrNull() {
        val page = CouponsPage(listOf(Coupon(1)))
        // Each extractor returns the wrapped data, or null when the wrapper or its data is null.
        assertEquals(listOf(Coupon(1), WalletCoupon(1), page, null, null, null), listOf(
            CouponExtractor(Data(Coupon(1))), WalletCouponExtractor(Data(WalletCoupon(1))), CouponsPageExtractor(Data(page)),
            CouponExtractor(null), WalletCouponExtractor(Data(null)), CouponsPageExtractor(null)
        ))
    }
}

/**
 * Id 2 matches the shop key used when filling the feeds, offers and pre-orders.
 */
private val kyiv = Shop(2, 50.44, 30.51)

// The stand-in filled before onCreate.
private fun main(fill: DlpApi.() -> Unit = {}) =
    Robolectric.buildActivity(MainActivity::class.java).apply { get().api.fill() }.setup()

// Located nearer to kyiv than to the other shop.
private fun located(fill: DlpApi.() -> Unit = {}) = RuntimeEnvironment.getApplication().let {
    // Permission and a last GPS location are set before the activity is built, so the first locate
    // sees them; main's setup then runs create, start and resume.
    shadowOf(it).grantPermissions("android.permission.ACCESS_FINE_LOCATION")
    val location = Location("gps").apply { latitude = 50.45; longitude = 30.52 }
    shadowOf(it.getSystemService(LocationManager::class.java)).setLastKnownLocation("gps", location)
    // Shop 1 is listed first, so it is the nearest-shop choice, not list order, that makes kyiv
    // current.
    main { shops += listOf(Shop(1, 49.84, 24.03), kyiv); fill() }
}

/**
 * Runs every task queued on the paused main looper.
 */
private fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Polls up to 1000 times, sleeping 5 ms and draining the looper between checks, which caps the
 * wait at about five seconds. It returns without failing on timeout.
 */
private fun waitUntil(done: () -> Boolean) = repeat(1000) { if (!done()) Thread.sleep(5).also { idle() } }

// Scrolls to the end pages - 1 times.
private fun <T : Any> Flow<PagingData<T>>.read(pages: Int = 1) = object : PagingDataPresenter<T>(Dispatchers.Main.immediate) {
    // Presentation events are ignored; only the snapshot of loaded items is read.
    override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {}
}.run {
    // collectLatest switches to each new PagingData the flow emits.
    val job = MainScope().launch { collectLatest { collectFrom(it) } }
    // Reading the last loaded item triggers the next page, and the following idle lets that load
    // finish.
    repeat(pages) { idle().also { if (size > 0) get(size - 1) } }
    job.cancel()
    snapshot().items
}
