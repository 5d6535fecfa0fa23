/*
 * Hosts the main screen: a navigation drawer whose menu list, wait screen, dialogs and intro hints
 * are driven by a MainPresenter, plus one fragment container used by the test, insurance and
 * general navigators. Lifecycle callbacks and drawer events are forwarded to the presenter, which
 * calls back through MainContract.View. All fragment screens go through addFragment, which pushes
 * onto a shared named back stack, or replaceFragment, which clears that stack first.
 */
package com.midenia.refactoring.presentation.main.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.midenia.carlite.R
import com.midenia.refactoring.data.intro.MenuIntroItem
import com.midenia.refactoring.data.menu.model.MenuItem
import com.midenia.refactoring.presentation.BaseActivity
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.hpt.HptActivity
import com.midenia.refactoring.presentation.insurance.InsuranceNavigator
import com.midenia.refactoring.presentation.insurance.auth.AuthFragment
import com.midenia.refactoring.presentation.insurance.login.LoginFragment
import com.midenia.refactoring.presentation.insurance.myquotes.MyQuotesFragment
import com.midenia.refactoring.presentation.insurance.quote.QuoteFragment
import com.midenia.refactoring.presentation.insurance.register.RegisterFragment
import com.midenia.refactoring.presentation.launch.LaunchActivity
import com.midenia.refactoring.presentation.main.inapppurchase.InAppPurchaseFragment
import com.midenia.refactoring.presentation.main.menu.MenuAdapter
import com.midenia.refactoring.presentation.main.menu.MenuListener
import com.midenia.refactoring.presentation.main.practice.settings.PracticeSettingsFragment
import com.midenia.refactoring.presentation.main.privacy.PrivacyPolicyFragment
import com.midenia.refactoring.presentation.main.share.ShareFragment
import com.midenia.refactoring.presentation.main.upgrade.UpgradeFragment
import com.midenia.refactoring.presentation.main.view.intro.IntroView
import com.midenia.refactoring.presentation.test.TestNavigator
import com.midenia.refactoring.presentation.test.results.QuestionsResultsFragment
import com.midenia.refactoring.utils.fromHtml
import com.midenia.theorytest.Injection
import com.midenia.theorytest.app.AppTheme
import com.midenia.theorytest.ui.dialogs.HelpDialogFragment
import com.midenia.theorytest.utils.Utils
import com.facebook.share.model.AppInviteContent
import com.facebook.share.widget.AppInviteDialog
import kotlinx.android.synthetic.main.activity_main_.*
import kotlinx.android.synthetic.main.alert_view.view.*

class MainActivity : BaseActivity(), Navigator,
    TestNavigator, InsuranceNavigator, MainContract.View, MenuListener, MenuRouter.Listener {

    private lateinit var presenter: MainContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        // The router receives this activity in two roles and is handed to the presenter below, so
        // menu routing and presenter state share one instance.
        val router = MenuRouter(
            this, this,
            Injection.provideUserInteractor(this),
            appModule.analytics,
            appModule.config,
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_)
        presenter = MainPresenter(
            this, appModule.inAppProducts(this),
            appModule.menuRepository,
            appModule.config, router,
            appModule.introInteractor
        )
        drawer_list.layoutManager = LinearLayoutManager(this)
        // The adapter starts empty and is filled by setMenuItems, which casts it back to
        // MenuAdapter, so it must stay a MenuAdapter.
        drawer_list.adapter = MenuAdapter(emptyList(), this)
        // Passes true when the activity is being recreated from saved state; a fresh start,
        // including the restart in switchTheme, passes false.
        presenter.onCreate(savedInstanceState != null)
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    //region MenuListener
    override fun onItemClick(item: MenuItem) {
        presenter.onItemClick(item)
        // Refreshes the list after the presenter has handled the click, so any state it changed,
        // such as a selection, is redrawn before the drawer closes.
        updateDrawerList()
        drawer_layout.closeDrawer(GravityCompat.START)
    }

    override fun onItemSwitchChanged(item: MenuItem, isChecked: Boolean) {
        presenter.onSwitchChanged(item, isChecked)
    }
    //endregion

    //region MainContract View's funs
    override fun switchTheme(dark: Boolean) {
        // After 250 ms the chosen theme is stored, a new MainActivity is started and this one is
        // finished, so the new theme applies to a fresh instance.
        Handler().postDelayed({
            Utils.setTheme(this, if (dark) AppTheme.DarkTheme else AppTheme.LightTheme)
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }, 250)
    }

    override fun showQuestionsResults(testId: Int) = addFragment(
        QuestionsResultsFragment.newInstance(testId)
    )

    override fun showIntroductionHptFragment() {
        startActivity(HptActivity.intentForIntroduction(this))
    }

    override fun setMenuItems(items: List<MenuItem>) {
        val adapter = drawer_list.adapter as MenuAdapter
        adapter.data = items
        adapter.notifyDataSetChanged()
    }

    override fun showWaitScreen(visible: Boolean) {
        // The wait screen and the drawer layout are never visible together.
        screen_wait.visibility = if (visible) View.VISIBLE else View.GONE
        drawer_layout.visibility = if (visible) View.GONE else View.VISIBLE
    }

    override fun showSubscriptionExpiredMessage(subscriptionDays: Int) =
        showMessage(getString(R.string.Subscription_expired_message, subscriptionDays))

    // Uses the link-enabled dialog so that links in the HTML message can be tapped.
    override fun showDateManipulationMessage() { createMessageWithLink(
        getString(R.string.Date_manipulation_message)
    ).setPositiveButton(R.string.OK, null).show() }

    override fun showMessage(message: String) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(R.string.OK, null)
            .show()
    }

    override fun showMenuIntroItem(index: Int, stringId: Int, arg: Int) {
        // The delay gives the drawer and the list time to settle before the hint is attached: 0
        // ms, plus 50 if the drawer had to be opened, plus 50 if the item had to be scrolled into
        // view. For example, a closed drawer whose last fully visible row is 5 and index 8 gives
        // 100 ms.
        var delay = 0L
        if (!drawer_layout.isDrawerOpen(GravityCompat.START)) {
            delay += 50
            drawer_layout.openDrawer(GravityCompat.START, false)
        }
        val layoutManager = drawer_list.layoutManager as LinearLayoutManager
        if (layoutManager.findLastCompletelyVisibleItemPosition() < index) {
            delay += 50
            drawer_list.scrollToPosition(index)
        }
        // An arg of 0 means the string has no format argument; otherwise arg is a string resource
        // inserted into it.
        val title = if (arg == 0) getString(stringId) else getString(stringId, getString(arg))
        root.postDelayed({
            val view = drawer_list.findViewHolderForAdapterPosition(index)?.itemView
            // If the row has no view holder yet, no hint is shown and onIntroClosed is not called.
            if (view != null) {
                IntroView.showIntroView(this, view, title, false) {
                    presenter.onIntroClosed()
                }
            }
        }, delay)
    }

    override fun closeIntro() = IntroView.closeIntroView(this)
    //endregion

    private fun updateDrawerList() = drawer_list.adapter?.notifyDataSetChanged()

    //region MenuRouter.Listener
    override fun showMenu() = drawer_layout.openDrawer(GravityCompat.START)

    override fun updateMenu() = presenter.onUpdateMenu()
    //endregion

    //region TestNavigator
    override fun back() = supportFragmentManager.popBackStack()

    override fun showTutorial() = presenter.startIntro()

    override fun showHelpIntro() = HelpDialogFragment.show(
        this,
        supportFragmentManager,
        resources.getStringArray(R.array.IntroLite),
        resources.getStringArray(R.array.Intro),
        resources.getStringArray(R.array.IntroTitles)
    )

    override fun handleMenuIntroItem(item: MenuIntroItem) = presenter.handleMenuIntroItem(item)
    //endregion

    //region Navigator
    override fun showPracticeSettings(selectedTopics: List<Int>) = addFragment(
        PracticeSettingsFragment.newInstance(
            ArrayList(selectedTopics)
        )
    )

    override fun showUpgradeFragment() = addFragment(UpgradeFragment.newInstance(true))

    override fun showShareFragment() = addFragment(ShareFragment.newInstance(true))

    override fun showInAppPurchase() = addFragment(InAppPurchaseFragment.newInstance(true))

    override fun showPrivacyPolicy() = addFragment(PrivacyPolicyFragment.newInstance())

    override fun inviteFriendByFacebook() {
        // Opens the Facebook app invite dialog, with the app link and preview image taken from
        // string resources.
        AppInviteDialog(this).show(
            AppInviteContent.Builder()
                .setApplinkUrl(getString(R.string.facebook_app_link))
                .setPreviewImageUrl(getString(R.string.ShareImageLink))
                .build()
        )
    }

    override fun restartApp() {
        // Starting LaunchActivity and finishing this activity runs the app's start-up flow again.
        startActivity(Intent(this, LaunchActivity::class.java))
        finish()
    }
    //endregion

    //region InsuranceNavigator
    override fun showLoginFragment() = addFragment(LoginFragment.newInstance())

    override fun showRegisterFragment() = addFragment(RegisterFragment.newInstance())

    // Auth and My Quotes replace the whole stack, so back leaves them instead of returning to
    // earlier screens.
    override fun showAuthFragment() = replaceFragment(AuthFragment.newInstance())

    override fun showMyQuotes() = replaceFragment(MyQuotesFragment.newInstance())

    override fun showNewQuote() = addFragment(QuoteFragment.newInstance(true))

    override fun showQuote(url: String) = addFragment(QuoteFragment.withUrl(url))

    override fun showResults(url: String) = addFragment(QuoteFragment.showResults(url))

    override fun showIncompleteQuote() = addFragment(QuoteFragment.newInstance(false))
    //endregion

    private val mainBackStackName = "mainBackStack"

    override fun replaceFragment(fragment: Fragment) {
        // The inclusive pop removes the named entries themselves, so the new fragment is committed
        // without a back stack entry and becomes the container's root.
        supportFragmentManager.popBackStack(
            mainBackStackName,
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container, fragment)
            .commit()
    }

    // Uses replace, so the previous fragment's view is removed; back restores it from the stack.
    override fun addFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container, fragment)
            .addToBackStack(mainBackStackName)
            .commit()
    }

    override fun onBackPressed() {
        // Back presses are ignored while isBackPressedLocked is set.
        if (!isBackPressedLocked) {
            super.onBackPressed()
        }
    }

    private fun createMessageWithLink(message: String): AlertDialog.Builder {
        // The layout is inflated with no parent because the dialog attaches it.
        val alertLayout = LayoutInflater.from(this).inflate(R.layout.alert_view, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(alertLayout)
        val textView = alertLayout.textView
        // LinkMovementMethod lets links in the text respond to taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = message.fromHtml()
        // The builder is returned without buttons or show() so the caller can finish it.
        return builder
    }
}
