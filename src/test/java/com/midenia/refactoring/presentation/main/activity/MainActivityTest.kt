/*
 * Drives MainActivity the way a user does: launch it, tap drawer rows found by their text in the
 * MenuAdapter data, then check the container's fragment, started intents, dialogs and the app
 * module's access state. setUp makes io work run inline, binds billing, creates the Facebook init
 * provider, grants INTERNET and marks the tutorial finished before anything launches. Tests that
 * need other billing replies rebind with their own binder before launch. idle advances the main
 * looper 300 ms between steps.
 */
package com.midenia.refactoring.presentation.main.activity

import android.app.Activity
import android.app.PendingIntent
import android.app.AlertDialog as FrameworkAlertDialog
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.android.vending.billing.IInAppBillingService
import com.android.vending.billing.InAppBillingService
import com.facebook.internal.FacebookInitProvider
import com.midenia.carlite.AppRunner
import com.midenia.carlite.R
import com.midenia.refactoring.DeepRiverApplication
import com.midenia.refactoring.presentation.insurance.auth.AuthFragment
import com.midenia.refactoring.presentation.main.inapppurchase.InAppPurchaseFragment
import com.midenia.refactoring.presentation.main.menu.MenuAdapter
import com.midenia.refactoring.presentation.main.otherapps.OtherAppsFragment
import com.midenia.refactoring.presentation.main.practice.TopicsFragment
import com.midenia.refactoring.presentation.main.privacy.PrivacyPolicyFragment
import com.midenia.refactoring.presentation.main.settings.SettingsFragment
import com.midenia.refactoring.presentation.main.share.ShareFragment
import com.midenia.refactoring.presentation.main.upgrade.UpgradeFragment
import com.midenia.refactoring.presentation.main.view.BuyItem
import com.midenia.refactoring.presentation.main.view.intro.IntroView
import com.midenia.theorytest.app.AppTheme
import com.midenia.theorytest.model.Test as PracticeTest
import com.midenia.theorytest.model.TestType
import com.midenia.theorytest.questions.QuestionsSource
import com.midenia.theorytest.ui.activities.ResultsActivity
import com.midenia.theorytest.ui.dialogs.HelpDialogFragment
import com.midenia.theorytest.ui.practicetest.PracticeTestActivity
import com.midenia.theorytest.utils.Utils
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** The main screen's jobs, each from its menu row: the app as Android starts it, with the billing stand-in bound. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication() as DeepRiverApplication
    /**
     * The default preferences, where the tutorial's progress keys are stored.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    @Before fun setUp() {
        // Only io is swapped: main-thread work still waits for the looper, which idle drives.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        AppRunner.bindBillingService()
        // Android creates the manifest's providers at process start (Facebook's initializes its SDK); Robolectric waits for a query
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.midenia.carlite.FacebookInitProvider")
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET) // granted at install
        // Without this, the tutorial would cover the screen. Tests that walk the tutorial write
        // their own step afterwards.
        skipTutorialFrom(-2)
    }

    @After fun tearDown() = RxJavaPlugins.reset()

    /** The tutorial resumes at this step (-2: finished). */
    private fun skipTutorialFrom(step: Int) = prefs.edit()
        .putBoolean("introRepo.isIntroStartedKey", true).putInt("introRepo.currentIntroIndexKey", step).commit()

    /** Play's billing service answering with this binder in place of the stand-in. */
    private fun bindBilling(binder: android.os.IBinder) = shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
        ComponentName(app, InAppBillingService::class.java), binder)

    /**
     * idleFor moves Robolectric's clock forward 300 ms and runs whatever falls due, including
     * delayed posts that a plain idle would leave queued.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /**
     * setup takes the activity through create, start and resume before the looper is drained.
     */
    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun MainActivity.menu() = findViewById<RecyclerView>(R.id.drawer_list)

    /** The menu row with this text (two rows share Intro's and Upgrade's: last picks the second). */
    private fun MainActivity.row(text: Int, last: Boolean = false): View {
        val data = (menu().adapter as MenuAdapter).data
        // Without a match, indexOfFirst and indexOfLast return -1, so the row's text is thrown
        // instead of failing later on a null view holder.
        val position = if (last) data.indexOfLast { it.text == getString(text) } else data.indexOfFirst { it.text == getString(text) }
        if (position < 0) throw NoSuchElementException(getString(text))
        // The scroll and the idle that follows lay the row out, so
        // findViewHolderForAdapterPosition has a holder for it.
        menu().scrollToPosition(position)
        idle()
        return menu().findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun MainActivity.has(text: Int) = (menu().adapter as MenuAdapter).data.count { it.text == getString(text) }

    private fun MainActivity.open(text: Int, last: Boolean = false): Fragment? {
        row(text, last).performClick()
        idle()
        // Whatever the container shows after the click, or null if it is empty.
        return supportFragmentManager.findFragmentById(R.id.container)
    }

    private fun MainActivity.click(id: Int) {
        // Looks the id up in the fragment currently in the container, so it fails if the click
        // target belongs to a screen that has been replaced.
        supportFragmentManager.findFragmentById(R.id.container)!!.requireView().findViewById<View>(id).performClick()
        idle()
    }

    /**
     * The cast expects an androidx AlertDialog; the settings reset confirmation is a framework
     * dialog and is read differently.
     */
    private fun dialogMessage() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Each call takes the next started activity off the application's queue, so two calls return
     * two different starts.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity

    @Test
    fun menuShowsWhatAccessAllowsAndOpensPracticeFirst() {
        val activity = launch()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is TopicsFragment)
        // Upgrade has 2 rows, free premium content has 1, and the video unlock has none.
        assertEquals(listOf(2, 1, 0), listOf(R.string.Upgrade_to_full_version, R.string.Free_premium_content, R.string.Unlock_2_videos).map { activity.has(it) })
        val balloon = activity.row(R.string.Free_premium_content).findViewById<TextView>(com.midenia.theorytest.R.id.balloon)
        assertEquals(View.VISIBLE to "Free", balloon.visibility to balloon.text.toString())
        val hpt = activity.row(R.string.Hazard_Perception).findViewById<TextView>(com.midenia.theorytest.R.id.balloon)
        assertEquals("New", hpt.text.toString())
        // Opening the row clears its "New" balloon, and the row then hides the balloon view.
        activity.open(R.string.Hazard_Perception)
        assertEquals(View.GONE, activity.row(R.string.Hazard_Perception).findViewById<View>(com.midenia.theorytest.R.id.balloon).visibility)
        val drawer = activity.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer_layout)
        activity.open(R.string.Settings)
        // Choosing a row closes the drawer; the header's menu button then reopens it.
        assertFalse(drawer.isDrawerOpen(androidx.core.view.GravityCompat.START))
        activity.click(R.id.header_menu_button)
        idle(); idle(); drawer.computeScroll(); idle() // a frame Robolectric doesn't draw: the drawer's slide has ended
        assertTrue(drawer.isDrawerOpen(androidx.core.view.GravityCompat.START))
    }

    /** Closes the tutorial step shown over this screen, as a tap on it does. */
    private fun Activity.closeIntroStep() {
        findViewById<ViewGroup>(android.R.id.content).findViewWithTag<View>("IntroView").performClick()
        idle()
    }

    @Test
    fun tutorialStepsThroughATypedValueQuestionThenOverTheMenuRowsAndLocksBack() {
        skipTutorialFrom(8) // the practice test's first step, after the topic and settings steps
        QuestionsSource.instance(app).loadQuestionsCompletable().blockingAwait() // as the splash preloads them
        // T01Q5 comes first, so the tutorial's typed-value steps run on it.
        val test = PracticeTest.createTest(app, TestType.Practice, listOf("T01Q5", "T01Q1")) // T01Q5: a value to type
        // The test reaches the activity through its "test" extra.
        val practice = Robolectric.buildActivity(PracticeTestActivity::class.java, Intent(app, PracticeTestActivity::class.java).putExtra("test", test)).setup().get()
        idle()
        repeat(8) { practice.closeIntroStep() } // question, show answer, correct answer, flag, explain, next, header, finish
        // Finishing the test starts ResultsActivity; that same intent builds the results screen
        // below.
        val finished = shadowOf(practice).nextStartedActivity
        assertEquals(ResultsActivity::class.java.name, finished.component!!.className)
        val results = Robolectric.buildActivity(ResultsActivity::class.java, finished).setup().get()
        idle()
        // The results screen covers four tutorial steps.
        repeat(4) { results.closeIntroStep() }
        val activity = launch()
        repeat(2) { activity.closeIntroStep() } // the topic steps that follow the test
        assertTrue(IntroView.isIntroShowing(activity))
        // Back while a step shows doesn't finish the activity.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.closeIntroStep()
        assertTrue(IntroView.isIntroShowing(activity)) // the next menu step
        activity.open(R.string.Intro) // start again: back to practice at its first step
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is TopicsFragment)
        // The stored step index is back at 0.
        assertEquals(0, prefs.getInt("introRepo.currentIntroIndexKey", -1))
    }

    @Test
    fun helpPagesOpenFromTheMenu() {
        val activity = launch()
        // last = true picks the second row with the Intro text, which shows the help dialog under
        // the tag "dialog".
        activity.open(R.string.Intro, last = true)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("dialog") is HelpDialogFragment)
    }

    @Test
    fun nightModeSwitchRestartsInTheDarkTheme() {
        val activity = launch()
        // The click stores the dark theme and restarts MainActivity; the 300 ms idle lets that
        // restart run.
        activity.row(R.string.Night_mode).findViewById<SwitchCompat>(com.midenia.theorytest.R.id.switcher).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(AppTheme.DarkTheme, Utils.getTheme(app))
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(activity.isFinishing)
        val dark = launch()
        assertTrue(dark.row(R.string.Night_mode).findViewById<SwitchCompat>(com.midenia.theorytest.R.id.switcher).isChecked)
        // Resolves colorPrimary from each activity's theme. A different value shows that the
        // restarted activity uses the dark theme.
        fun primary(a: MainActivity) = android.util.TypedValue().also { a.theme.resolveAttribute(R.attr.colorPrimary, it, true) }.data
        assertFalse(primary(activity) == primary(dark))
    }

    @Test
    fun settingsOptOutResetRateAndLogs() {
        val activity = launch()
        assertTrue(activity.open(R.string.Settings) is SettingsFragment)
        // After one click, analytics reads as disabled.
        activity.click(R.id.ga_switch)
        assertFalse(app.appModule.analytics.isEnabled)
        // A non-zero level, so the test can see the reset bring it to 0.
        Utils.setIntToPrefs(app, "CoachModeLevel", 3)
        activity.click(R.id.reset_practice_statistics_button)
        (ShadowDialog.getLatestDialog() as FrameworkAlertDialog).getButton(FrameworkAlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(0, prefs.getInt("CoachModeLevel", -1))
        activity.click(R.id.rate_this_app_button)
        // Rate opens a store link ending in the app's package id.
        assertTrue(nextStarted().data.toString().endsWith("id=com.midenia.carlite"))
        activity.click(R.id.send_logs_button)
        val logs = nextStarted()
        assertEquals(Intent.ACTION_SEND, logs.action)
        // The logs go out as a content URI in EXTRA_STREAM.
        assertEquals("content://com.midenia.carlite.logs/logs.txt", logs.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString())
    }

    @Test
    fun privacyPolicyOpensFromSettingsAndStaysOnRotation() {
        // Keeps the controller so the test can recreate the activity below.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
        controller.get().open(R.string.Settings)
        controller.get().click(R.id.privacy_policy_button)
        val policy = controller.get().supportFragmentManager.findFragmentById(R.id.container) as PrivacyPolicyFragment
        val web = policy.requireView().findViewById<android.view.ViewGroup>(R.id.webViewContainer).getChildAt(0) as android.webkit.WebView
        assertTrue(shadowOf(web).lastLoadedUrl.contains("privacy-policy"))
        controller.recreate(); idle() // the device turned: the kept page moves to the new screen
        val activity = controller.get()
        val shown = activity.supportFragmentManager.findFragmentById(R.id.container) as PrivacyPolicyFragment
        // The same WebView instance, not a new one, sits in the recreated screen's container.
        assertTrue(web === shown.requireView().findViewById<android.view.ViewGroup>(R.id.webViewContainer).getChildAt(0))
        activity.onBackPressed(); idle()
        // Back returns to the settings screen that opened the policy.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is SettingsFragment)
    }

    @Test
    fun otherAppsOpenTheirStoreListings() {
        val activity = launch()
        assertTrue(activity.open(R.string.Theory_test) is OtherAppsFragment)
        activity.click(R.id.motorcycle_button)
        // The motorcycle button opens the store listing of that app's package.
        assertTrue(nextStarted().data.toString().endsWith("id=com.midenia.motolite"))
    }

    @Test
    fun upgradeWithTheUnpaidStandInShowsPricesAndFailsToBuy() {
        val activity = launch()
        assertTrue(activity.open(R.string.Upgrade_to_full_version) is UpgradeFragment)
        // The silver buy item shows the price from the billing service in its balloon.
        val silver = activity.supportFragmentManager.findFragmentById(R.id.container)!!.requireView().findViewById<BuyItem>(R.id.silver_app_btn)
        assertEquals("£4.99", silver.findViewById<TextView>(R.id.item_balloon).text.toString())
        silver.findViewById<View>(R.id.item_button).performClick(); idle()
        // With the default billing binder, buying fails and the screen says so in a dialog.
        assertEquals(app.getString(R.string.Failed_purchase_message), dialogMessage())

        // The second Upgrade row opens the purchase screen, where restore finds no purchases and
        // topics stay locked.
        assertTrue(activity.open(R.string.Upgrade_to_full_version, last = true) is InAppPurchaseFragment)
        activity.click(R.id.restore_button)
        assertEquals(app.getString(R.string.Restoration_empty_purchases_message), dialogMessage())
        assertTrue(app.appModule.accessService.hasLockedTopics())
    }

    @Test
    fun cancelledThenCompletedPurchaseWithAnalyticsTurnedOff() {
        // The purchase screen's PendingIntent that getBuyIntent hands back as BUY_INTENT.
        val store = PendingIntent.getActivity(app, 0, Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE)
        bindBilling(object : IInAppBillingService.Stub() {
            override fun getSkuDetails(v: Int, p: String, t: String, s: Bundle) = Bundle()
            override fun getBuyIntent(v: Int, p: String, sku: String, t: String, d: String) = Bundle().apply {
                putInt("RESPONSE_CODE", 0)
                putParcelable("BUY_INTENT", store)
            }
            override fun consumePurchase(v: Int, p: String, token: String) = 0
            // Nothing owned, so the restore at start unlocks nothing.
            override fun getPurchases(v: Int, p: String, t: String, c: String?) = Bundle().apply { putInt("RESPONSE_CODE", 0) }
        })
        val activity = launch()
        activity.open(R.string.Settings)
        // Turns analytics off before buying, so the completed purchase must not be reported.
        activity.click(R.id.ga_switch)
        val upgrade = activity.open(R.string.Upgrade_to_full_version)!!.requireView()
        // Taps the silver item, then answers the intent-sender request the activity sent to Play
        // through its result registry, using that request's own code.
        fun buy(resultCode: Int, data: Intent?) {
            upgrade.findViewById<BuyItem>(R.id.silver_app_btn).findViewById<View>(R.id.item_button).performClick(); idle()
            // Play's purchase screen answers the request the screen sent it
            activity.activityResultRegistry.dispatchResult(shadowOf(activity).lastIntentSenderRequest.requestCode, resultCode, data); idle()
        }
        buy(Activity.RESULT_CANCELED, null) // backed out of Play's purchase screen
        // After a cancel, the waiting overlay is hidden again.
        assertEquals(View.GONE, upgrade.findViewById<View>(R.id.screen_wait).visibility)
        // Drops earlier log lines, so only the completed purchase's logs are checked.
        ShadowLog.clear()
        buy(Activity.RESULT_OK, Intent().putExtra("RESPONSE_CODE", 0)
            .putExtra("INAPP_PURCHASE_DATA", """{"productId":"unlock.all.topics","purchaseState":0}"""))
        assertFalse(app.appModule.accessService.hasLockedTopics())
        assertEquals(listOf<ShadowLog.LogItem>(), ShadowLog.getLogsForTag("Answers")) // the purchase isn't reported
    }

    @Test
    fun paidServiceUnlocksTheFullVersion() {
        // getPurchases lists the full-version product as owned; the other calls return empty
        // bundles or 0.
        bindBilling(object : IInAppBillingService.Stub() {
            override fun getSkuDetails(v: Int, p: String, t: String, s: Bundle) = Bundle()
            override fun getBuyIntent(v: Int, p: String, sku: String, t: String, d: String) = Bundle()
            override fun consumePurchase(v: Int, p: String, token: String) = 0
            override fun getPurchases(v: Int, p: String, t: String, c: String?) = Bundle().apply {
                putInt("RESPONSE_CODE", 0)
                putStringArrayList("INAPP_PURCHASE_ITEM_LIST", arrayListOf("unlock.all.topics"))
                putStringArrayList("INAPP_PURCHASE_DATA_LIST", arrayListOf("""{"productId":"unlock.all.topics","purchaseState":0}"""))
            }
        })
        val activity = launch()
        activity.open(R.string.Upgrade_to_full_version, last = true)
        // Restores the owned purchase and reports success in a dialog, whose positive button is
        // tapped next.
        activity.click(R.id.unlock_full_version_button)
        assertEquals(app.getString(R.string.Success_restoration_message), dialogMessage())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        assertFalse(app.appModule.accessService.hasLockedTopics())
        // After unlocking, one Upgrade row remains and the free content row is gone.
        assertEquals(listOf(1, 0), listOf(R.string.Upgrade_to_full_version, R.string.Free_premium_content).map { activity.has(it) })
    }

    @Test
    fun unlockForFreeByReferralLinkAndFacebookShare() {
        val activity = launch()
        assertTrue(activity.open(R.string.Free_premium_content) is ShareFragment)
        val view = activity.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
        // All three ways to unlock topics for free are shown.
        for (id in listOf(R.id.share_button, R.id.invite_friends_button, R.id.insurance_quote_button))
            assertEquals(View.VISIBLE, view.findViewById<View>(id).visibility)
        activity.click(R.id.invite_friends_button)
        // The invite intent starts only after the link is built, so the test waits until an
        // activity start is queued.
        AppRunner.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // The started intent wraps the share intent in EXTRA_INTENT, which holds the link text.
        val invite = nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://share-links.example/?link="))
        // the sender opens the own link: no referral is credited to itself
        val link = Regex("https://share-links\\.example/\\S+").find(invite.getStringExtra(Intent.EXTRA_TEXT)!!)!!.value
        Robolectric.buildActivity(com.midenia.refactoring.presentation.launch.LaunchActivity::class.java,
            Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link))).create(); idle()
        // Still 2 topics: opening one's own link credits nothing.
        assertEquals(2, app.appModule.accessService.numberOfUnlockedTopics())

        activity.click(R.id.share_button) // Facebook's web share dialog; its result comes back to the screen
        val share = shadowOf(activity).nextStartedActivityForResult
        // Returns an OK result with empty result args as Facebook's dialog would. The screen
        // counts that as a share, which unlocks a third topic.
        shadowOf(activity).receiveResult(share.intent, android.app.Activity.RESULT_OK,
            Intent(share.intent).putExtra("com.facebook.platform.protocol.RESULT_ARGS", Bundle()))
        idle()
        assertEquals(3, app.appModule.accessService.numberOfUnlockedTopics())
        // After the share, LaunchActivity is the next activity started.
        assertEquals(com.midenia.refactoring.presentation.launch.LaunchActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun insuranceQuoteButtonLeadsToSignIn() {
        val activity = launch()
        activity.open(R.string.Free_premium_content)
        activity.click(R.id.insurance_quote_button)
        // The insurance quote button puts the sign-in screen in the container.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is AuthFragment)
    }
}
