/*
 * Combines account actions and the insurance quote flow on top of UserRepository. Sign-in calls
 * pass through with an analytics event added on success. Quote URLs are built from InsuranceRepo
 * templates filled in from the stored credentials, and without credentials they fall back to a
 * blank page. When a quote page is opened, a completed quote clears the saved incomplete URL,
 * marks the quote as made and tells AccessService, which may unlock extra content. An unfinished
 * quote's URL is saved so that hasIncompleteQuote can report it later.
 */
package com.midenia.insurance.interactor

import com.midenia.insurance.data.InsuranceRepo
import com.midenia.insurance.data.UserRepository
import com.midenia.insurance.data.model.UserCredentials
import com.midenia.refactoring.data.access.AccessService
import com.midenia.refactoring.data.analytics.Analytics
import com.midenia.refactoring.data.analytics.EmailLoginSuccess
import com.midenia.refactoring.data.analytics.FbLoginSuccess
import com.midenia.refactoring.data.analytics.GoogleLoginSuccess
import com.midenia.refactoring.data.analytics.InsuranceLogout
import com.midenia.refactoring.data.analytics.QuoteFinished

import io.reactivex.Completable

class UserInteractorImpl(
    private val userRepository: UserRepository,
    private val accessService: AccessService,
    private val analytics: Analytics
) : UserInteractor {

    /**
     * Returned by the URL builders when no user is logged in, so callers always get a loadable
     * URL.
     */
    private val blankUrl = "about:blank"

    /**
     * Needs at least 8 characters and at least one digit anywhere: "abcdefg1" passes, "abcdefgh"
     * fails.
     */
    override fun isValidPassword(password: String) = password.length >= 8 && "[0-9]".toRegex().containsMatchIn(password)

    /**
     * The event is logged only when the returned Completable is subscribed and completes; an error
     * logs nothing, and the same holds for the two social sign-ins below.
     */
    override fun auth(email: String, password: String) = userRepository.auth(email, password)
        .doOnComplete { analytics.logEvent(EmailLoginSuccess) }

    override fun facebookAuth(userId: String, email: String): Completable = userRepository.facebookAuth(userId, email)
        .doOnComplete { analytics.logEvent(FbLoginSuccess) }

    override fun googleAuth(userId: String, email: String) = userRepository.googleAuth(userId, email)
        .doOnComplete { analytics.logEvent(GoogleLoginSuccess) }

    override fun register(email: String, password: String, firstName: String, lastName: String) = userRepository.register(email, password, firstName, lastName)


    /**
     * The logout event is logged before the repository clears the session.
     */
    override fun logout() {
        analytics.logEvent(InsuranceLogout)
        userRepository.logout()
    }

    override fun userCredentials(): UserCredentials? = userRepository.userCredentials()

    /**
     * Replaces the member id placeholder with the user's uuid, and replaces the text after "=" in
     * the email parameter with the user's email.
     */
    override fun newQuoteUrl(): String = userRepository.userCredentials()?.let {
        InsuranceRepo.newQuoteUrlTemplate
            .replace(InsuranceRepo.memberId, it.uuid)
            .replace("=${InsuranceRepo.email}", "=${it.email}")
    } ?: blankUrl

    override fun incompleteQuoteUrl(): String? = userRepository.incompleteQuoteUrl()

    /**
     * A null stored URL and an empty one both count as no incomplete quote.
     */
    override fun hasIncompleteQuote(): Boolean = !incompleteQuoteUrl().isNullOrEmpty()

    /**
     * The complete branch runs in this order: analytics, clear the saved URL, record the quote,
     * then let the access rules react.
     */
    override fun onQuoteUrlOpened(url: String, isCompleteQuote: Boolean) = if (isCompleteQuote) {
        analytics.logEvent(QuoteFinished)
        userRepository.deleteIncompleteQuoteUrl()
        userRepository.quoteWasMade()

        accessService.firstInsuranceQuotesWasMade()
    } else {
        userRepository.saveIncompleteQuoteUrl(url)
    }

    /**
     * These are plain substring checks, so a match anywhere in the URL counts.
     */
    override fun isCompleteQuote(url: String) = InsuranceRepo.completeQuoteParam.any { url.contains(it) }

    override fun retrieveQuotesUrl() = userRepository.userCredentials()?.let {
        InsuranceRepo.retrieveQuoteTemplate
            .replace(InsuranceRepo.memberId, it.uuid)
    } ?: blankUrl

    override fun isRetrieveUrl(url: String) = url.contains(InsuranceRepo.retrieveUrlIndicator)

    override fun isLoggedIn() = userCredentials() != null

    override fun isInsuranceUrl(url: String): Boolean = InsuranceRepo.allowedDomains.any { url.contains(it) }

    override fun wasFirstQuoteMade() = userRepository.wasFirstQuoteMade()
}
