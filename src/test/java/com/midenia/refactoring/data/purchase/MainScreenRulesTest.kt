/*
 * Exercises the menu repository, access service, in-app products and subscription state directly,
 * without an activity. @Config puts a plain Application in place of the app's own. The Rx io and
 * main-thread schedulers become trampoline, so each chain runs on the calling thread before the
 * next assertion. The fields share one access service and preferences between the menu, the
 * AccessManager instances and the checks. Purchase tests bind a billing binder through
 * Robolectric's bind-service shadow and record analytics events in a list.
 */
package com.midenia.refactoring.data.purchase

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import arrow.core.None
import arrow.core.Some
import com.android.vending.billing.IInAppBillingService
import com.android.vending.billing.InAppBillingService
import com.midenia.refactoring.data.access.AccessServiceImpl
import com.midenia.refactoring.data.analytics.Analytics
import com.midenia.refactoring.data.analytics.Event
import com.midenia.refactoring.data.config.ConfigImpl
import com.midenia.refactoring.data.config.InAppPurchase
import com.midenia.refactoring.data.config.Purchase
import com.midenia.refactoring.data.menu.MenuRepositoryImpl
import com.midenia.refactoring.data.menu.model.Action
import com.midenia.refactoring.data.preferences.PreferencesImpl
import com.midenia.theorytest.app.AccessManager
import com.midenia.theorytest.app.AppTheme
import com.midenia.theorytest.utils.Utils
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.midenia.refactoring.data.config.Subscription as SubscriptionData

/** The rules under the main screen: the menu's filter and balloons, the free-unlock counts, purchases and the subscription check. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainScreenRulesTest {

    /**
     * Robolectric builds a new application for each test, so stored preferences start empty every
     * time.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The menu, each AccessManager and the assertions all use this one instance, so an unlock made
     * through any of them shows in the others.
     */
    private val accessService = AccessServiceImpl(ConfigImpl, PreferencesImpl(context))
    private val menu = MenuRepositoryImpl(context, accessService, PreferencesImpl(context))
    /**
     * Collects every event the products log, so the tests can count them.
     */
    private val events = mutableListOf<Event>()
    private val analytics = object : Analytics {
        // enabled is ignored and isEnabled is fixed to true, so logging is never switched off
        // here.
        override fun logEvent(event: Event) { events += event }
        override fun enabled(enabled: Boolean) {}
        override fun isEnabled() = true
    }

    /**
     * Without these, io and main-thread work could finish after the assertions. Trampoline runs it
     * inline, so getItems and blockingFirst see results at once.
     */
    @Before fun synchronousRx() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    /**
     * Restores the default schedulers so the handlers don't carry into other test classes in the
     * same JVM.
     */
    @After fun resetRx() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /**
     * Reads the items again on each call, so every assertion sees the current access and
     * preferences.
     */
    private fun actions() = menu.getItems().map { it.action }

    @Test
    fun menuIsFilteredByAccessAndShowsBalloons() {
        assertEquals(Action.ShowPractice, actions().first())
        assertTrue(actions().containsAll(listOf(Action.ShowUpgrade, Action.ShowUnlockTopicsForFree)))
        assertFalse(Action.ShowUnlockVideosForFree in actions()) // this build can't unlock videos by sharing
        // The free-unlock row carries a "Free" balloon.
        assertEquals("Free", menu.getItems().first { it.action == Action.ShowUnlockTopicsForFree }.balloonText)
        val hpt = menu.getItems().first { it.action == Action.ShowHptVideos }
        assertEquals("New", hpt.balloonText)
        // Selecting the item clears its "New" balloon; the next read returns an empty text.
        menu.itemWasSelected(hpt)
        assertEquals("", menu.getItems().first { it.action == Action.ShowHptVideos }.balloonText)

        assertFalse(menu.getItems().first { it.action == Action.SwitchDayNightMode }.isSwitchSelected)
        // The night-mode switch follows the stored theme, which getItems reads again.
        Utils.setTheme(context, AppTheme.DarkTheme)
        assertTrue(menu.getItems().first { it.action == Action.SwitchDayNightMode }.isSwitchSelected)

        // Once topics are bought, both the upgrade row and the free-unlock row drop out of the
        // menu.
        accessService.updateFullTopicsPurchased(true)
        assertFalse(Action.ShowUpgrade in actions())
        assertFalse(Action.ShowUnlockTopicsForFree in actions())
    }

    @Test
    fun freeUnlocksAddTopicsUntilReferralsAreUsedUp() {
        // Starts with 2 unlocked topics and 3 more that can be unlocked for free.
        assertEquals(2, accessService.numberOfUnlockedTopics())
        assertEquals(3, accessService.numberOfTopicsToUnlockForFree())
        // Sharing adds one topic (2 to 3) and uses up the share option.
        AccessManager(context, accessService).extraTopicWasUnlockedBySharing()
        assertEquals(3, accessService.numberOfUnlockedTopics())
        assertFalse(accessService.isShareOptionForTopicsAvailable())
        // A first insurance quote adds another topic (3 to 4). Two referrals then add one each (4
        // to 6).
        accessService.firstInsuranceQuotesWasMade()
        assertEquals(4, accessService.numberOfUnlockedTopics())
        accessService.setNumberOfReferrals(2)
        assertEquals(6, accessService.numberOfUnlockedTopics())
        assertTrue(Action.ShowUnlockTopicsForFree in actions())
        accessService.setNumberOfReferrals(9) // topics stop at 3 referrals, the option at 5
        // 2 base + 1 share + 1 quote + 3 counted referrals = 7.
        assertEquals(7, accessService.numberOfUnlockedTopics())
        assertFalse(accessService.isUnlockFreeContentOptionAvailable())
        assertFalse(Action.ShowUnlockTopicsForFree in actions())
        // Topic indices start at 0: with 7 unlocked, index 6 is open and index 7 is locked.
        assertTrue(accessService.isTopicAvailable(6) && !accessService.isTopicAvailable(7))
    }

    /**
     * Routes Play's billing bind intent to the given binder and starts the products. It then
     * drains the main looper so the service connection is delivered before the test calls them.
     */
    private fun bindBilling(binder: IInAppBillingService.Stub): InAppProductsImpl {
        val intent = Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending")
        shadowOf(context as Application).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(context, InAppBillingService::class.java), binder)
        val products = InAppProductsImpl(context, AccessManager(context, accessService), analytics, ConfigImpl.topicsType)
        products.start()
        shadowOf(Looper.getMainLooper()).idle()
        return products
    }

    /**
     * The app's InAppBillingService created through Robolectric. Its binder answers price queries
     * but owns and sells nothing, as the next test shows.
     */
    private fun standIn() = Robolectric.setupService(InAppBillingService::class.java).onBind(null) as IInAppBillingService.Stub

    @Test
    fun unpaidStandInOffersThePriceButSellsNothing() {
        val products = bindBilling(standIn())
        assertEquals("£4.99", products.productsDetails().blockingFirst().fullVersion!!.price)
        assertEquals(PurchaseResult(), products.restore().blockingFirst())
        // materialize turns the error into a Notification, so blockingFirst returns it instead of
        // throwing. The test expects error code 3 from this service.
        val error = products.buyFullVersion().materialize().blockingFirst().error
        assertEquals(3, (error as InAppProducts.InAppBillingServiceException).errorCode)
        assertTrue(accessService.hasLockedTopics())
    }

    @Test
    fun buyResultUnlocksOnlyWhenPlayAnswersOk() {
        val products = bindBilling(standIn())
        // A successful Play reply: RESPONSE_CODE 0 plus purchase data for the full-version
        // product.
        val data = Intent().putExtra("RESPONSE_CODE", 0)
            .putExtra("INAPP_PURCHASE_DATA", """{"productId":"unlock.all.topics","purchaseState":0,"purchaseToken":"t"}""")
        // A request code other than 1001 (here 7) fails even with RESULT_OK (-1) and good data.
        assertTrue(products.onBuyResult(7, -1, data).materialize().blockingFirst().isOnError)
        // Request 1001 with result 0 and a non-zero response code fails too, and topics stay
        // locked.
        assertTrue(products.onBuyResult(1001, 0, Intent().putExtra("RESPONSE_CODE", 1)).materialize().blockingFirst().isOnError)
        assertTrue(accessService.hasLockedTopics())
        // Only request 1001 with RESULT_OK and response 0 unlocks. Across all three results
        // exactly one analytics event is logged.
        assertTrue(products.onBuyResult(1001, -1, data).blockingFirst().isFullVersionPurchased)
        assertFalse(accessService.hasLockedTopics())
        assertEquals(1, events.size)
    }

    @Test
    fun paidServiceRestoresAndRefusesASecondPurchase() {
        // getPurchases lists the full-version product as owned. The other calls return empty
        // bundles or 0.
        val products = bindBilling(object : IInAppBillingService.Stub() {
            override fun getSkuDetails(v: Int, p: String, t: String, s: Bundle) = Bundle()
            override fun getBuyIntent(v: Int, p: String, sku: String, t: String, d: String) = Bundle()
            override fun consumePurchase(v: Int, p: String, token: String) = 0
            override fun getPurchases(v: Int, p: String, t: String, c: String?) = Bundle().apply {
                putInt("RESPONSE_CODE", 0)
                putStringArrayList("INAPP_PURCHASE_ITEM_LIST", arrayListOf("unlock.all.topics"))
                putStringArrayList("INAPP_PURCHASE_DATA_LIST",
                    arrayListOf("""{"productId":"unlock.all.topics","purchaseState":0,"purchaseToken":"t"}"""))
            }
        })
        // restore reads the owned list and unlocks the topics.
        assertTrue(products.restore().blockingFirst().isFullVersionPurchased)
        assertFalse(accessService.hasLockedTopics())
        // Buying a product already owned fails with AlreadyOwnedException.
        assertTrue(products.buyFullVersion().materialize().blockingFirst().error is InAppProducts.AlreadyOwnedException)
    }

    @Test
    fun subscriptionCheckFindsEachState() {
        val day = 24 * 60 * 60 * 1000L
        // A 30-day subscription under product "sub" with no stored purchase yet, so its state is
        // NonExist.
        val monthly = Subscription(context, SubscriptionData("sub", 30))
        assertEquals(NonExist, monthly.checkState())
        // A purchase 10 days ago falls inside the 30 days, so the state is Valid.
        assertTrue(monthly.processPurchaseData(PurchaseData().apply { purchaseTime = System.currentTimeMillis() - 10 * day }))
        assertEquals(Valid, monthly.checkState())
        // The same stored purchase read through a 5-day subscription of the same name: 10 days
        // exceeds 5, so Expired.
        assertEquals(Expired, Subscription(context, SubscriptionData("sub", 5)).checkState())
        // Stores a last check time two hours ahead of now. A clock that reads earlier than the
        // last check gives DateManipulation. commit writes synchronously, so the next checkState
        // sees it.
        context.getSharedPreferences("subscription", 0).edit().putLong("lastCheckTime", System.currentTimeMillis() + 2 * 60 * 60 * 1000L).commit()
        assertEquals(DateManipulation, monthly.checkState())

        val withSubscription = InAppPurchase(Purchase("unlock.all.topics"), Some(SubscriptionData("sub", 30)))
        val products = InAppProductsImpl(context, AccessManager(context, accessService), analytics, withSubscription)
        // With a subscription configured, checkSubscription reports the same clock state as a
        // DateManipulationException.
        assertTrue(products.checkSubscription().materialize().blockingFirst().error is InAppProducts.DateManipulationException)
        // With no subscription (None), the check returns OK without reading any state.
        assertEquals(InAppProducts.SubscriptionCheck.OK,
            InAppProductsImpl(context, AccessManager(context, accessService), analytics, InAppPurchase(Purchase("x"), None)).checkSubscription().blockingFirst())
    }
}
