/*
 * Account and quote operations for the insurance screens: sign-in by email, Facebook or Google,
 * registration, logout and stored credentials, plus the quote URLs to open and checks on the URLs
 * the screens see.
 */
package com.midenia.insurance.interactor

import com.midenia.insurance.data.model.UserCredentials
import io.reactivex.Completable

interface UserInteractor {

    fun isValidPassword(password: String): Boolean

    fun auth(email: String, password: String): Completable

    fun facebookAuth(userId: String, email: String): Completable

    fun googleAuth(userId: String, email: String): Completable

    fun register(email: String, password: String, firstName: String, lastName: String): Completable

    fun logout()

    /**
     * The result is nullable, so callers must handle having no credentials.
     */
    fun userCredentials(): UserCredentials?

    fun newQuoteUrl(): String

    /**
     * The result is nullable, unlike newQuoteUrl, so callers check it before opening.
     */
    fun incompleteQuoteUrl(): String?

    fun hasIncompleteQuote(): Boolean

    fun onQuoteUrlOpened(url: String, isCompleteQuote: Boolean)

    fun isCompleteQuote(url: String): Boolean

    fun retrieveQuotesUrl(): String

    fun isRetrieveUrl(url: String): Boolean

    fun isLoggedIn(): Boolean

    fun isInsuranceUrl(url: String): Boolean

    fun wasFirstQuoteMade(): Boolean
}
