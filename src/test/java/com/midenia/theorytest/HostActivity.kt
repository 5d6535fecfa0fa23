/*
 * A Robolectric host activity for fragment tests. As the Navigator it records each request as a
 * short tag in calls and drops the arguments, so a test can assert which navigation a screen asked
 * for without any screen actually changing. The show helper builds and sets up a fresh host, puts
 * the given fragment in the content root, and drains the main looper before it hands back both
 * objects. The idle helper is shared by tests that need to run posted work after a click or a
 * lifecycle step.
 */
package com.midenia.theorytest

import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.midenia.carlite.R
import com.midenia.refactoring.data.intro.MenuIntroItem
import com.midenia.refactoring.presentation.Navigator
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Hosts one menu screen as the main activity does and records what it asks the navigator for. */
class HostActivity : AppCompatActivity(), Navigator {
    /**
     * Holds one tag per navigator call, in the order the calls came. Nothing clears it, so it
     * grows for the life of the activity.
     */
    val calls = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that the AppCompat theme is in place before
        // the window and any fragment views are created.
        setTheme(R.style.LightTheme)
        super.onCreate(savedInstanceState)
    }

    override fun handleMenuIntroItem(item: MenuIntroItem) { calls += "intro" }
    override fun showInAppPurchase() { calls += "inAppPurchase" }
    override fun back() { calls += "back" }
    override fun updateMenu() { calls += "updateMenu" }
    override fun switchTheme(dark: Boolean) { calls += "switchTheme" }
    override fun restartApp() { calls += "restart" }
    override fun showMenu() { calls += "menu" }
    override fun showHelpIntro() { calls += "helpIntro" }
    override fun showPracticeSettings(selectedTopics: List<Int>) { calls += "practiceSettings" }
    override fun inviteFriendByFacebook() { calls += "invite" }
    override fun showTutorial() { calls += "tutorial" }
    override fun showPrivacyPolicy() { calls += "privacy" }
    override fun showQuestionsResults(testId: Int) { calls += "questionsResults" }
    override fun showShareFragment() { calls += "share" }
    override fun showUpgradeFragment() { calls += "upgrade" }
    override fun showIntroductionHptFragment() { calls += "hptIntro" }

    companion object {
        fun <F : Fragment> show(fragment: F): Pair<HostActivity, F> {
            val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
            // commitNow runs the transaction synchronously, so the fragment's view exists when
            // this returns. The idle after it then runs whatever the fragment posted to the main
            // looper.
            host.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
            idle()
            return host to fragment
        }

        /**
         * Runs every task that is due now on the paused main looper. It does not move the clock
         * forward, so delayed work and timers still wait for idleFor.
         */
        fun idle() = shadowOf(Looper.getMainLooper()).idle()

    }
}
