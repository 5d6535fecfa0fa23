/*
 * Base for sign-in events with the fixed name "login" and no attributes; AnalyticsImpl sends only
 * the method.
 */
package com.midenia.refactoring.data.analytics

abstract class SignInEvent(val method: String) : Event {
    override val attributes: Map<String, String>
         get() = mapOf()

    override val name: String
        get() =  "login"
}
