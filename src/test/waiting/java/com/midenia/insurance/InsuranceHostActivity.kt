package com.midenia.insurance

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.midenia.carlite.R
import com.midenia.refactoring.data.intro.MenuIntroItem
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.insurance.InsuranceNavigator
import com.midenia.refactoring.presentation.insurance.auth.AuthFragment
import com.midenia.refactoring.presentation.insurance.login.LoginFragment
import com.midenia.refactoring.presentation.insurance.myquotes.MyQuotesFragment
import com.midenia.refactoring.presentation.insurance.quote.QuoteFragment
import com.midenia.refactoring.presentation.insurance.register.RegisterFragment

/** Hosts the insurance and schools screens the way MainActivity does (replace/add on one container). */
class InsuranceHostActivity : AppCompatActivity(), Navigator, InsuranceNavigator {

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.LightTheme)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.container })
    }

    val current: Fragment? get() = supportFragmentManager.findFragmentById(R.id.container)

    fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.popBackStack("mainBackStack", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    private fun addFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("mainBackStack").commit()
    }

    override fun showLoginFragment() = addFragment(LoginFragment.newInstance())
    override fun showRegisterFragment() = addFragment(RegisterFragment.newInstance())
    override fun showAuthFragment() = replaceFragment(AuthFragment.newInstance())
    override fun showMyQuotes() = replaceFragment(MyQuotesFragment.newInstance())
    override fun showNewQuote() = addFragment(QuoteFragment.newInstance(true))
    override fun showQuote(url: String) = addFragment(QuoteFragment.withUrl(url))
    override fun showResults(url: String) = addFragment(QuoteFragment.showResults(url))
    override fun showIncompleteQuote() = addFragment(QuoteFragment.newInstance(false))

    override fun back() = supportFragmentManager.popBackStack()
    override fun handleMenuIntroItem(item: MenuIntroItem) {}
    override fun showInAppPurchase() {}
    override fun updateMenu() {}
    override fun switchTheme(dark: Boolean) {}
    override fun restartApp() {}
    override fun showMenu() {}
    override fun showHelpIntro() {}
    override fun showPracticeSettings(selectedTopics: List<Int>) {}
    override fun inviteFriendByFacebook() {}
    override fun showTutorial() {}
    override fun showPrivacyPolicy() {}
    override fun showQuestionsResults(testId: Int) {}
    override fun showShareFragment() {}
    override fun showUpgradeFragment() {}
    override fun showIntroductionHptFragment() {}
}
