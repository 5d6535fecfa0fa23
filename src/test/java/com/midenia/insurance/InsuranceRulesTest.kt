/*
 * Checks the insurance rules on an interactor wired by hand to a real repository and access
 * service. Every call on noServer throws, so only local logic runs. The analytics object appends
 * each logged event to events, so a test can assert that an event was sent. A plain Application
 * replaces the app's own class, so the app's startup code doesn't run.
 */
package com.midenia.insurance

import android.app.Application
import android.content.Context
import com.midenia.insurance.data.FinancialsApi
import com.midenia.insurance.data.UserRepositoryImpl
import com.midenia.insurance.data.model.AuthRequest
import com.midenia.insurance.data.model.RegisterRequest
import com.midenia.insurance.interactor.UserInteractorImpl
import com.midenia.refactoring.data.access.AccessServiceImpl
import com.midenia.refactoring.data.analytics.Analytics
import com.midenia.refactoring.data.analytics.Event
import com.midenia.refactoring.data.analytics.QuoteFinished
import com.midenia.refactoring.data.analytics.QuoteIncompleteTimeout
import com.midenia.refactoring.data.config.ConfigImpl
import com.midenia.refactoring.data.preferences.PreferencesImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The rules under the insurance screens: password, the incomplete quote's life, the quote-made unlock. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InsuranceRulesTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<Event>()
    private val analytics = object : Analytics {
        override fun logEvent(event: Event) { events += event }
        override fun enabled(enabled: Boolean) {}
        override fun isEnabled() = true
    }
    private val noServer = object : FinancialsApi {
        // Any call that reaches the API fails the test with UnsupportedOperationException.
        override fun auth(request: AuthRequest) = throw UnsupportedOperationException()
        override fun register(request: RegisterRequest) = throw UnsupportedOperationException()
    }
    /**
     * Access state lives in preferences on the test's context, so topic counts start from fresh
     * preferences.
     */
    private val accessService = AccessServiceImpl(ConfigImpl, PreferencesImpl(context))
    private val repository = UserRepositoryImpl(context, noServer, analytics)
    private val interactor = UserInteractorImpl(repository, accessService, analytics)
    /**
     * isCompleteQuote doesn't count this URL as complete, as firstCompleteQuoteUnlocksATopicOnce
     * shows.
     */
    private val quoteUrl = "https://financials.quotezone.co.uk/car/index.php?id=1&page=3"

    @Test
    fun passwordNeedsEightCharactersAndADigit() {
        // Eight characters without a digit fail, and so do seven with one. Eight with a digit
        // pass.
        assertFalse(interactor.isValidPassword("abcdefgh"))
        assertFalse(interactor.isValidPassword("abcdef1"))
        assertTrue(interactor.isValidPassword("abcdefg1"))
    }

    @Test
    fun incompleteQuoteLastsUnder120Minutes() {
        // false opens the quote as incomplete, which starts its age.
        interactor.onQuoteUrlOpened(quoteUrl, false)
        assertTrue(interactor.hasIncompleteQuote())
        val prefs = context.getSharedPreferences("insuranceRepoPreferences", Context.MODE_PRIVATE)
        // The stored time is moved 119 minutes back to age the quote without waiting. apply()
        // updates the in-memory value at once, so the next read sees it.
        prefs.edit().putLong("incompleteQuoteTime", System.currentTimeMillis() - 119 * 60000L).apply()
        assertEquals(quoteUrl, interactor.incompleteQuoteUrl())
        prefs.edit().putLong("incompleteQuoteTime", System.currentTimeMillis() - 120 * 60000L).apply()
        // At 120 minutes the quote has expired: its URL is no longer returned, and the timeout
        // event is logged.
        assertNull(interactor.incompleteQuoteUrl())
        assertTrue(QuoteIncompleteTimeout in events)
    }

    @Test
    fun firstCompleteQuoteUnlocksATopicOnce() {
        // Read first, so the check at the end is relative to what was already unlocked.
        val topics = accessService.numberOfUnlockedTopics()
        interactor.onQuoteUrlOpened(quoteUrl, interactor.isCompleteQuote(quoteUrl))
        // Opening an incomplete quote doesn't count as the first quote.
        assertFalse(interactor.wasFirstQuoteMade())
        assertTrue(accessService.isFirstInsuranceForTopicsAvailable())

        val results = "https://wl4.quotezone.co.uk/car/index.php?page=6"
        // isCompleteQuote accepts this results page as complete, so it counts as a made quote.
        interactor.onQuoteUrlOpened(results, interactor.isCompleteQuote(results))
        assertTrue(interactor.wasFirstQuoteMade())
        assertFalse(interactor.hasIncompleteQuote())
        assertTrue(QuoteFinished in events)
        assertFalse(accessService.isFirstInsuranceForTopicsAvailable())
        // Exactly one topic more, and the first-insurance unlock is used up.
        assertEquals(topics + 1, accessService.numberOfUnlockedTopics())
    }
}
