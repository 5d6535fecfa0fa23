/*
 * Runs the insurance screens inside MainActivity against an account server started for each test,
 * whose base URL reaches the app through the insurer.baseUrl system property. Each test opens
 * insurance from the main menu, acts through the current fragment's views or presenter, and then
 * waits with waitFor while background work and the server reply. Screen changes are checked by the
 * type of MainMenu.current, and errors by the latest toast.
 */
package com.midenia.insurance

import android.content.Context
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import com.facebook.internal.FacebookInitProvider
import com.midenia.carlite.R
import com.midenia.insurance.data.FinancialsApi
import com.midenia.insurance.data.UserRepositoryImpl
import com.midenia.insurance.data.model.AuthRequest
import com.midenia.insurance.data.model.AuthResponse
import com.midenia.insurance.data.model.RegisterRequest
import com.midenia.insurance.data.model.RegisterResponse
import com.midenia.refactoring.DeepRiverApplication
import com.midenia.refactoring.data.menu.model.Action
import com.midenia.refactoring.presentation.insurance.auth.AuthFragment
import com.midenia.refactoring.presentation.insurance.login.LoginFragment
import com.midenia.refactoring.presentation.insurance.myquotes.MyQuotesFragment
import com.midenia.refactoring.presentation.insurance.quote.QuoteFragment
import com.midenia.refactoring.presentation.insurance.register.RegisterFragment
import com.midenia.refactoring.presentation.main.activity.MainActivity
import com.midenia.theorytest.Injection
import example.insurer.AccountServer
import io.reactivex.Single
import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Insurance from the main menu: sign-in, registration, my quotes, a new quote and log out, against the insurer API stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class InsuranceScreensTest {

    private lateinit var server: AccountServer
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        server = AccountServer(0)
        System.setProperty("insurer.baseUrl", server.baseUrl())
        // Injection keeps its user repository (and so the base URL) for the process: start afresh.
        Injection::class.java.getDeclaredField("userRepository").apply { isAccessible = true }.set(null, null)
        // Android starts the Facebook SDK's init provider with the app; Robolectric leaves providers to the test.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.midenia.carlite.FacebookInitProvider")
        // Launched after the property is set and the repository is cleared, so the screens build a
        // repository that points at this test's server.
        controller = MainMenu.launch()
        main = controller.get()
    }

    /**
     * Runs even when a test fails, so no server outlives its test.
     */
    @After
    fun tearDown() = server.stop()

    /**
     * Polls for up to 10 s of wall time. Between checks it idles the main looper, so results
     * posted from other threads are delivered, and the 5 ms sleep lets those threads run. A
     * condition still false at the deadline fails with IllegalStateException.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            shadowOf(getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
        }
    }

    /**
     * Acts on the fragment that MainMenu reports as current. !! fails if there is none, and
     * requireView throws if it has no view yet.
     */
    private fun click(id: Int) = MainMenu.current(main)!!.requireView().findViewById<View>(id).performClick()

    private fun type(id: Int, text: String) = MainMenu.current(main)!!.requireView().findViewById<EditText>(id).setText(text)

    /**
     * The WebView is the container's first child. lastLoadedUrl is the last URL the shadow saw it
     * load.
     */
    private fun webUrl(): String? = shadowOf(MainMenu.current(main)!!.requireView().findViewById<android.view.ViewGroup>(R.id.web_view_container).getChildAt(0) as WebView).lastLoadedUrl

    /**
     * The repository's preferences file, read here for the uuid and e-mail it saved.
     */
    private fun prefs() = main.getSharedPreferences("insuranceRepoPreferences", Context.MODE_PRIVATE)

    @Test
    fun registerShowsMyQuotesThenNewQuoteAndLogOut() {
        MainMenu.open(main, Action.ShowInsurance)
        waitFor { MainMenu.current(main) is AuthFragment }
        // the insurance help opens by itself the first time
        assertNotNull(MainMenu.current(main)!!.childFragmentManager.findFragmentByTag("dialog"))
        click(R.id.create_account)
        waitFor { MainMenu.current(main) is RegisterFragment }
        type(R.id.email, "ann@example.com")
        // Eight letters and no digit: refused locally with a toast, and the screen doesn't change.
        type(R.id.password, "abcdefgh")
        click(R.id.submit)
        assertEquals(main.getString(R.string.No_valid_password_error), ShadowToast.getTextOfLatestToast())
        type(R.id.password, "abcdefg1")
        click(R.id.submit)
        // With a digit in the password, registration goes through to my quotes.
        waitFor { MainMenu.current(main) is MyQuotesFragment }

        // signed in, the menu's Insurance opens my quotes
        MainMenu.open(main, Action.ShowInsurance)
        waitFor { MainMenu.current(main) is MyQuotesFragment }
        // The uuid the app saved at registration appears in both quote URLs, so it is read rather
        // than written in.
        val uuid = prefs().getString("uuid", null)!!
        assertEquals("https://financials.quotezone.co.uk/retrieve/index.php?id=YOUR_QUOTEZONE_ID&memberID=$uuid", webUrl())
        click(R.id.new_quote)
        waitFor { MainMenu.current(main) is QuoteFragment }
        // The new-quote page adds the account e-mail, device=0, an empty regnum and a source id to
        // the same member id.
        assertEquals("https://financials.quotezone.co.uk/car/index.php?id=YOUR_QUOTEZONE_ID&memberID=$uuid" +
                "&email=ann@example.com&device=0&regnum=&sourceID=P0001H0001R0001L0001", webUrl())

        // The header's back button returns to my quotes.
        click(R.id.header_back_button)
        waitFor { MainMenu.current(main) is MyQuotesFragment }

        // the device turns during a new quote: its page moves to the new screen
        click(R.id.new_quote)
        waitFor { MainMenu.current(main) is QuoteFragment }
        // Kept, to check that the same WebView object survives recreation.
        val quoteWeb = MainMenu.current(main)!!.requireView().findViewById<ViewGroup>(R.id.web_view_container).getChildAt(0)
        // recreate replaces MainActivity, so main must be fetched again.
        controller.recreate()
        main = controller.get()
        waitFor { MainMenu.current(main) is QuoteFragment }
        // assertSame, not equality: the page must be the same view moved over, not a reload in a
        // new one.
        assertSame(quoteWeb, MainMenu.current(main)!!.requireView().findViewById<ViewGroup>(R.id.web_view_container).getChildAt(0))
        // System back also leaves the quote.
        main.onBackPressed()
        waitFor { MainMenu.current(main) is MyQuotesFragment }
        click(R.id.log_out)
        waitFor { MainMenu.current(main) is AuthFragment }
        // After log out, the interactor from Injection reports no sign-in.
        assertFalse(Injection.provideUserInteractor(main).isLoggedIn())
    }

    @Test
    fun emailSignInRefusesAWrongPasswordWithTheServersMessage() {
        MainMenu.open(main, Action.ShowInsurance)
        waitFor { MainMenu.current(main) is AuthFragment }
        click(R.id.create_account)
        waitFor { MainMenu.current(main) is RegisterFragment }
        type(R.id.email, "bob@example.com")
        // A valid password with a digit, for the account used below.
        type(R.id.password, "secret123")
        click(R.id.submit)
        waitFor { MainMenu.current(main) is MyQuotesFragment }
        click(R.id.log_out)
        waitFor { MainMenu.current(main) is AuthFragment }

        click(R.id.create_account)
        waitFor { MainMenu.current(main) is RegisterFragment }
        // The login screen is reached through registration's existing-customer link.
        click(R.id.existing_customer)
        waitFor { MainMenu.current(main) is LoginFragment }
        type(R.id.email, "bob@example.com")
        // One character off, so the server refuses, and its own message becomes the toast.
        type(R.id.password, "secret124")
        click(R.id.submit)
        waitFor { ShadowToast.getTextOfLatestToast() == "Wrong password" }
        // The password field still holds the wrong password, but an unknown e-mail gets its own
        // message.
        type(R.id.email, "nobody@example.com")
        click(R.id.submit)
        waitFor { ShadowToast.getTextOfLatestToast() == "No account with this e-mail" }
        type(R.id.email, "bob@example.com")
        type(R.id.password, "secret123")
        click(R.id.submit)
        waitFor { MainMenu.current(main) is MyQuotesFragment }
    }

    @Test
    fun googleAndFacebookSignInsGoOnToTheAccountApi() {
        MainMenu.open(main, Action.ShowInsurance)
        waitFor { MainMenu.current(main) is AuthFragment }
        (MainMenu.current(main) as AuthFragment).presenter.onGoogleLogin("g-42", "gina@example.com")
        // Calling the presenter directly skips the provider's own sign-in UI. The app goes on to
        // the account API and reaches my quotes.
        waitFor { MainMenu.current(main) is MyQuotesFragment }
        // The e-mail the provider gave is saved for the account.
        assertEquals("gina@example.com", prefs().getString("email", null))
        click(R.id.log_out)
        waitFor { MainMenu.current(main) is AuthFragment }
        // the account exists now: registering again is refused and ignored, signing in works
        (MainMenu.current(main) as AuthFragment).presenter.onGoogleLogin("g-42", "gina@example.com")
        waitFor { MainMenu.current(main) is MyQuotesFragment }
        click(R.id.log_out)
        waitFor { MainMenu.current(main) is AuthFragment }
        // the same e-mail through another provider is refused
        (MainMenu.current(main) as AuthFragment).presenter.onFacebookLogin("fb-7", "gina@example.com")
        // The e-mail is already bound to the first provider, so this sign-in is refused with the
        // server's message and the auth screen stays.
        waitFor { ShadowToast.getTextOfLatestToast() == "This account signs in another way" }
        assertTrue(MainMenu.current(main) is AuthFragment)

        // a network failure that carries no message still shows an error
        val offline = object : FinancialsApi {
            // Fails with an IOException whose message is null.
            override fun auth(request: AuthRequest) = Single.error<AuthResponse>(IOException())
            override fun register(request: RegisterRequest) = Single.error<RegisterResponse>(IOException())
        }
        // Set through the same private static field that setUp clears, so the screens opened next
        // use the failing API.
        Injection::class.java.getDeclaredField("userRepository").apply { isAccessible = true }
            .set(null, UserRepositoryImpl(main, offline, (main.application as DeepRiverApplication).appModule.analytics))
        MainMenu.open(main, Action.ShowInsurance)
        waitFor { MainMenu.current(main) is AuthFragment }
        (MainMenu.current(main) as AuthFragment).presenter.onGoogleLogin("g-43", "gil@example.com")
        // With a null message, the toast text is IOException().toString(), which is just the class
        // name.
        waitFor { ShadowToast.getTextOfLatestToast() == IOException().toString() }
        // The failure leaves the user on the auth screen.
        assertTrue(MainMenu.current(main) is AuthFragment)
    }
}
