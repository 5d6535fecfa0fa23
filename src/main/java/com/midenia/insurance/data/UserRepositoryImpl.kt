/*
 * Implements the user repository on top of a financials API and one private SharedPreferences
 * file. A successful sign-in response has its token and uuid saved along with the email, and a
 * failed one becomes an AuthException. Registration checks its response and then signs in.
 * Provider sign-in tries to register first and ignores the outcome. Each network chain runs on the
 * IO scheduler and delivers on the main thread. The same file holds an incomplete quote URL with
 * its save time and a first-quote flag, and logout clears all of it.
 */
package com.midenia.insurance.data

import android.content.Context
import com.midenia.insurance.data.model.AuthRequest
import com.midenia.insurance.data.model.AuthResponse
import com.midenia.insurance.data.model.RegisterRequest
import com.midenia.insurance.data.model.RegisterResponse
import com.midenia.insurance.data.model.UserCredentials
import com.midenia.refactoring.data.analytics.Analytics
import com.midenia.refactoring.data.analytics.QuoteIncompleteTimeout
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UserRepositoryImpl(
        val context: Context,
        val financialsApi: FinancialsApi,
        val analytics: Analytics
): UserRepository {

    companion object {

        /**
         * Every method reads and writes this one file, so renaming it leaves data saved under the
         * old name unread.
         */
        private const val PREFERENCES_NAME = "insuranceRepoPreferences"
        private const val TOKEN = "token"
        private const val UUID = "uuid"
        private const val EMAIL = "email"
        private const val INCOMPLETE_QUOTE_URL = "incompleteQuoteUrl"
        private const val INCOMPLETE_QUOTE_TIME = "incompleteQuoteTime"
        private const val FIRST_QUOTE_WAS_MADE = "quoteWasMade"
    }

    private val FACEBOOK_PROVIDER = "facebook"
    private val GOOGLE_PROVIDER = "google"

    /**
     * The request is sent on subscription. Credentials are written only for a successful response.
     */
    override fun auth(email: String, password: String): Completable =
        financialsApi.auth(authRequest(email, password))
                .flatMapCompletable { authResponse -> handleAuthResponse(authResponse, email) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

    /**
     * The two provider methods differ only in the provider name. providerAuth sends the provider
     * user id and an empty password.
     */
    override fun facebookAuth(userId: String, email: String): Completable = providerAuth(userId, email, FACEBOOK_PROVIDER)

    override fun googleAuth(userId: String, email: String): Completable = providerAuth(userId, email, GOOGLE_PROVIDER)

    // Registration errors are ignored; authentication is attempted either way
    private fun providerAuth(userId: String, email: String, provider: String) =
            financialsApi.register(providerRegisterRequest(userId, email, provider))
                    .flatMapCompletable { registerResponse ->  handleRegisterResponse(registerResponse) }
                    .onErrorComplete()
                    .andThen(financialsApi.auth(providerAuthRequest(userId, email, provider)))
                    .flatMapCompletable { authResponse -> handleAuthResponse(authResponse, email) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Auth runs only after a successful register, using the same email and password. A
     * RegisterException ends the chain before any credentials are saved.
     */
    override fun register(email: String, password: String, firstName: String, lastName: String): Completable =
        financialsApi.register(registerRequest(email, password, firstName, lastName))
                .flatMapCompletable { registerResponse -> handleRegisterResponse(registerResponse) }
                .andThen(auth(email, password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

    override fun logout() {
        // Clearing the whole file also drops the incomplete quote URL and the first-quote flag,
        // not only the credentials.
        getPreferences(context).edit().clear().apply()
    }

    /**
     * The three values are saved in separate edits. userCredentials returns non-null only once all
     * three are present.
     */
    private fun handleAuthResponse(authResponse: AuthResponse, email: String): Completable =
            if (authResponse.isResponse) {
                saveToken(authResponse.autologin)
                saveUuid(authResponse.uuid)
                saveEmail(email)
                Completable.complete()
            } else
                Completable.error(UserRepository.AuthException(authResponse.message))

    /**
     * register passes this error on, while providerAuth swallows it.
     */
    private fun handleRegisterResponse(registerResponse: RegisterResponse): Completable =
            if (registerResponse.isResponse)
                Completable.complete()
            else
                Completable.error(UserRepository.RegisterException(registerResponse.message))

    private fun saveToken(token: String) {
        getPreferences(context).edit().putString(TOKEN, token).apply()
    }

    private fun saveUuid(uuid: String) {
        getPreferences(context).edit().putString(UUID, uuid).apply()
    }

    private fun saveEmail(email: String) {
        getPreferences(context).edit().putString(EMAIL, email).apply()
    }

    override fun userCredentials(): UserCredentials? {
        val token = getPreferences(context).getString(TOKEN, null)
        val uuid = getPreferences(context).getString(UUID, null)
        val email = getPreferences(context).getString(EMAIL, null)

        // If any key is missing, for example after logout, the result is null.
        return if (token != null && uuid != null && email != null)
            UserCredentials(token, uuid, email)
        else
            null
    }

    /**
     * The URL and its time are written in one edit, so the expiry check in incompleteQuoteUrl
     * measures from the latest save.
     */
    override fun saveIncompleteQuoteUrl(url: String) {
        getPreferences(context).edit()
                .putString(INCOMPLETE_QUOTE_URL, url)
                .putLong(INCOMPLETE_QUOTE_TIME, System.currentTimeMillis())
                .apply()
    }

    override fun deleteIncompleteQuoteUrl() {
        // Putting null for a string key removes it, so incompleteQuoteUrl returns null until the
        // next save.
        getPreferences(context).edit()
                .putLong(INCOMPLETE_QUOTE_TIME, 0)
                .putString(INCOMPLETE_QUOTE_URL, null)
                .apply()
    }

    override fun incompleteQuoteUrl(): String? {
        val preferences = getPreferences(context)
        var url =  preferences.getString(INCOMPLETE_QUOTE_URL, null)
        if (url != null) {
            // Age of the saved quote in minutes; it expires after 120
            val quoteTime = (System.currentTimeMillis() - preferences.getLong(INCOMPLETE_QUOTE_TIME, 0)) / 60000
            // Integer division truncates. A URL saved 7,199,999 ms ago is 119 minutes old and is
            // still returned, while one saved 7,200,000 ms ago is dropped. An expired URL is only
            // hidden, not removed, so each later call logs the timeout event again.
            if (quoteTime >= 120) {
                analytics.logEvent(QuoteIncompleteTimeout)
                url = null
            }
        }
        return url
    }

    override fun quoteWasMade() {
        getPreferences(context).edit().putBoolean(FIRST_QUOTE_WAS_MADE, true).apply()
    }

    /**
     * Stays false until quoteWasMade stores true, and logout resets it.
     */
    override fun wasFirstQuoteMade(): Boolean = getPreferences(context).getBoolean(FIRST_QUOTE_WAS_MADE, false)

    private fun getPreferences(context: Context) =
            context.getSharedPreferences(UserRepositoryImpl.PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * The last two arguments are empty here. providerAuthRequest puts the provider user id and the
     * provider name in those positions.
     */
    private fun authRequest(email: String, password: String) =
            AuthRequest(email,
                    password,
                    "YOUR_PARTNER_KEY",
                    "",
                    "")

    private fun providerAuthRequest(userId: String, email: String, provider: String) =
            AuthRequest(email,
                    "",
                    "YOUR_PARTNER_KEY",
                    userId,
                    provider)
    private fun registerRequest(email: String, password: String, firstName: String, lastName: String) =
            RegisterRequest(
                    email,
                    password,
                    firstName,
                    lastName,
                    apiKey = "YOUR_PARTNER_KEY")

    /**
     * Only the email, the provider user id and the provider are passed, with an empty password and
     * no first or last name.
     */
    private fun providerRegisterRequest(userId: String, email: String, provider: String) =
            RegisterRequest(
                    email,
                    "",
                    remoteId = userId,
                    provider = provider,
                    apiKey = "YOUR_PARTNER_KEY")
}
