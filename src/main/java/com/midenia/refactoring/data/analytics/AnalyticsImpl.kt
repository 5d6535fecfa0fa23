/*
 * Routes app analytics events to Crashlytics Answers and Firebase Analytics, under an on/off
 * switch stored in Preferences. logEvent picks a path by event type. Sign-ins and purchases become
 * typed Answers events. QuotePurchaseSelected is throttled by its own timestamp. Every other event
 * goes through logCustomEvent to both backends. Each send runs inside safeCall, which reads the
 * in-memory enabledFlag, so calling enabled() affects the very next event.
 */
package com.midenia.refactoring.data.analytics

import android.os.Bundle
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.crashlytics.android.answers.LoginEvent
import com.midenia.refactoring.data.preferences.Preferences
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsImpl(private val firebaseAnalytics: FirebaseAnalytics, private val preferences: Preferences) : Analytics {

    private val enableAnalyticsKey = "data.analytics.enableAnalytics"
    /**
     * Read once at construction and defaults to true; enabled() keeps this cached copy and the
     * stored preference in step.
     */
    private var enabledFlag = preferences.booleanValue(enableAnalyticsKey, true)

    /**
     * Sign-in, purchase and custom events go through safeCall, which checks the enabled flag.
     */
    override fun logEvent(event: Event) {
        when (event) {
            is SignInEvent -> safeCall { Answers.getInstance().logLogin(loginEvent(event.method)) }
            is PurchaseEvent -> safeCall { with(Answers.getInstance()) {
                logPurchase(
                    com.crashlytics.android.answers.PurchaseEvent()
                        .putItemName(event.itemName)
                        .putItemId(event.itemId)
                        .putSuccess(event.purchaseSucceeded)
                        .putItemType(event.itemName)
                )

            } }
            QuotePurchaseSelected -> {
                if (QuotePurchaseSelected.isUnique()){
                    // The timestamp is set before logCustomEvent checks the enabled flag, so the
                    // throttle window still advances while analytics is switched off.
                    QuotePurchaseSelected.wasSent()
                    logCustomEvent(event)
                }
            }
            else -> logCustomEvent(event)
        }
    }

    override fun enabled(enabled: Boolean) {
        enabledFlag = enabled
        preferences.changeValue(enableAnalyticsKey, enabled)
    }

    override fun isEnabled() = enabledFlag

    private fun loginEvent(method: String) = LoginEvent()
        .apply {
            putMethod(method)
        }

    private fun logCustomEvent(event: Event) {
        val customEvent = CustomEvent(event.name)
        val attributes = Bundle()
        event.attributes.forEach { (name, value) ->
            customEvent.putCustomAttribute(name, value)
            attributes.putString(name,value)
        }
        safeCall {
            Answers.getInstance().logCustom(customEvent)
            // Firebase gets the name with spaces removed, for example "User received free referral
            // topic" becomes "Userreceivedfreereferraltopic", while Answers keeps the original
            // name.
            firebaseAnalytics.logEvent(event.name.replace(" ", ""), attributes)
        }
    }

    private fun safeCall(f: () -> Unit) {
        if (enabledFlag) f()
    }


}
