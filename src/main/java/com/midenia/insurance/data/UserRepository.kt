/*
 * Declares the user account contract: Completable sign-in and registration by email or provider
 * id, stored credential lookup, and tracking of an incomplete quote URL and of a first quote.
 */
package com.midenia.insurance.data

import com.midenia.insurance.data.model.UserCredentials
import io.reactivex.Completable

interface UserRepository {

    /**
     * These exceptions carry the message from a failed auth or register response.
     */
    class AuthException(message: String): Exception(message)

    class RegisterException(message: String): Exception(message)

    fun auth(email: String, password: String): Completable

    fun facebookAuth(userId: String, email: String): Completable

    fun googleAuth(userId: String, email: String): Completable

    fun register(email: String, password: String, firstName: String, lastName: String): Completable

    fun logout()

    fun userCredentials(): UserCredentials?

    fun saveIncompleteQuoteUrl(url: String)

    fun deleteIncompleteQuoteUrl()

    fun incompleteQuoteUrl(): String?

    fun quoteWasMade()

    fun wasFirstQuoteMade(): Boolean
}
