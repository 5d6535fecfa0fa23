package com.midenia.insurance

import android.content.Context
import android.os.Looper.getMainLooper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import com.facebook.internal.FacebookInitProvider
import com.midenia.carlite.R
import com.midenia.refactoring.presentation.insurance.auth.AuthFragment
import com.midenia.refactoring.presentation.insurance.login.LoginFragment
import com.midenia.refactoring.presentation.insurance.myquotes.MyQuotesFragment
import com.midenia.refactoring.presentation.insurance.quote.QuoteFragment
import com.midenia.refactoring.presentation.insurance.register.RegisterFragment
import com.midenia.theorytest.Injection
import example.insurer.AccountServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Sign-in, registration, my quotes, a new quote and log out, against the insurer API stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class InsuranceScreensTest {

    private lateinit var server: AccountServer
    private lateinit var host: InsuranceHostActivity

    @Before
    fun setUp() {
        server = AccountServer(0)
        System.setProperty("insurer.baseUrl", server.baseUrl())
        // Injection keeps its user repository (and so the base URL) for the process: start afresh.
        Injection::class.java.getDeclaredField("userRepository").apply { isAccessible = true }.set(null, null)
        // Android starts the Facebook SDK's init provider with the app; Robolectric leaves providers to the test.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.midenia.carlite.FacebookInitProvider")
        host = Robolectric.buildActivity(InsuranceHostActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.stop()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            shadowOf(getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
        }
    }

    private fun click(id: Int) = host.current!!.requireView().findViewById<View>(id).performClick()

    private fun type(id: Int, text: String) = host.current!!.requireView().findViewById<EditText>(id).setText(text)

    private fun webUrl(): String? = shadowOf(host.current!!.requireView().findViewById<android.view.ViewGroup>(R.id.web_view_container).getChildAt(0) as WebView).lastLoadedUrl

    private fun prefs() = host.getSharedPreferences("insuranceRepoPreferences", Context.MODE_PRIVATE)

    @Test
    fun registerShowsMyQuotesThenNewQuoteAndLogOut() {
        host.showAuthFragment()
        waitFor { host.current is AuthFragment }
        // the insurance help opens by itself the first time
        assertNotNull(host.current!!.childFragmentManager.findFragmentByTag("dialog"))
        click(R.id.create_account)
        waitFor { host.current is RegisterFragment }
        type(R.id.email, "ann@example.com")
        type(R.id.password, "abcdefgh")
        click(R.id.submit)
        assertEquals(host.getString(R.string.No_valid_password_error), ShadowToast.getTextOfLatestToast())
        type(R.id.password, "abcdefg1")
        click(R.id.submit)
        waitFor { host.current is MyQuotesFragment }

        val uuid = prefs().getString("uuid", null)!!
        assertEquals("https://financials.quotezone.co.uk/retrieve/index.php?id=YOUR_QUOTEZONE_ID&memberID=$uuid", webUrl())
        click(R.id.new_quote)
        waitFor { host.current is QuoteFragment }
        assertEquals("https://financials.quotezone.co.uk/car/index.php?id=YOUR_QUOTEZONE_ID&memberID=$uuid" +
                "&email=ann@example.com&device=0&regnum=&sourceID=P0001H0001R0001L0001", webUrl())

        host.back()
        waitFor { host.current is MyQuotesFragment }
        click(R.id.log_out)
        waitFor { host.current is AuthFragment }
        assertFalse(Injection.provideUserInteractor(host).isLoggedIn())
    }

    @Test
    fun emailSignInRefusesAWrongPasswordWithTheServersMessage() {
        host.showAuthFragment()
        waitFor { host.current is AuthFragment }
        click(R.id.create_account)
        waitFor { host.current is RegisterFragment }
        type(R.id.email, "bob@example.com")
        type(R.id.password, "secret123")
        click(R.id.submit)
        waitFor { host.current is MyQuotesFragment }
        click(R.id.log_out)
        waitFor { host.current is AuthFragment }

        host.showLoginFragment()
        waitFor { host.current is LoginFragment }
        type(R.id.email, "bob@example.com")
        type(R.id.password, "secret124")
        click(R.id.submit)
        waitFor { ShadowToast.getTextOfLatestToast() == "Wrong password" }
        type(R.id.email, "nobody@example.com")
        click(R.id.submit)
        waitFor { ShadowToast.getTextOfLatestToast() == "No account with this e-mail" }
        type(R.id.email, "bob@example.com")
        type(R.id.password, "secret123")
        click(R.id.submit)
        waitFor { host.current is MyQuotesFragment }
    }

    @Test
    fun googleAndFacebookSignInsGoOnToTheAccountApi() {
        host.showAuthFragment()
        waitFor { host.current is AuthFragment }
        (host.current as AuthFragment).presenter.onGoogleLogin("g-42", "gina@example.com")
        waitFor { host.current is MyQuotesFragment }
        assertEquals("gina@example.com", prefs().getString("email", null))
        click(R.id.log_out)
        waitFor { host.current is AuthFragment }
        // the account exists now: registering again is refused and ignored, signing in works
        (host.current as AuthFragment).presenter.onGoogleLogin("g-42", "gina@example.com")
        waitFor { host.current is MyQuotesFragment }
        click(R.id.log_out)
        waitFor { host.current is AuthFragment }
        // the same e-mail through another provider is refused
        (host.current as AuthFragment).presenter.onFacebookLogin("fb-7", "gina@example.com")
        waitFor { ShadowToast.getTextOfLatestToast() == "This account signs in another way" }
        assertTrue(host.current is AuthFragment)
    }
}
