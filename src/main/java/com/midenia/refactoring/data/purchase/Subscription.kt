/*
 * Keeps one subscription purchase in private shared preferences and decides whether it is still
 * within the configured number of days. processPurchaseData accepts only purchase state 0. It
 * tests the purchase age against data.days and saves the purchase, setting the exist flag, only
 * when it is still within that window. checkState reads that flag and reports a stored last-check
 * time lying ahead of now as clock manipulation. Otherwise it re-tests the stored purchase time
 * and records now as the latest check. clear resets only the flag and the last-check time.
 */
package com.midenia.refactoring.data.purchase

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import java.util.Calendar
import java.util.TimeZone

class Subscription(val context: Context, val data: com.midenia.refactoring.data.config.Subscription) {

    private val TAG = Subscription::class.java.simpleName

    private val PREFERENCES_KEY = "subscription"

    /**
     * Preference keys: EXIST is set once a valid purchase is saved, and LAST_CHECK_TIME holds the
     * epoch milliseconds of the latest checkState, or -1 when none is recorded.
     */
    private val EXIST = "exist"
    private val PRODUCT_ID = "productId"
    private val PURCHASE_TIME = "purchaseTime"
    private val PURCHASE_TOKEN = "purchaseToken"
    private val LAST_CHECK_TIME = "lastCheckTime"

    // A last check lying further than this in the future means the clock was set back.
    private val DATE_MANIPULATION_STEP = 65 * 60 * 1000L

    fun processPurchaseData(purchaseData: PurchaseData): Boolean {

        Log.v(TAG, "processPurchaseData $purchaseData")

        // Any other state is rejected at once, with no time check and nothing saved.
        if (purchaseData.purchaseState != 0) {
            return false
        }

        val isValid = checkTime(purchaseData.purchaseTime)

        Log.v(TAG, "processPurchaseData isValid $isValid")

        // An expired purchase is not written, so whatever purchase was stored before stays in
        // place.
        if (isValid) {
            savePurchaseData(purchaseData)
        }

        return isValid
    }

    /**
     * Builds a new object from stored values without reading EXIST, so after clear or before any
     * purchase it still returns the old or default values rather than null.
     */
    fun getPurchaseData(): PurchaseData? {

        val purchaseData = PurchaseData()

        val preferences = getPreferences()

        purchaseData.purchaseTime = preferences.getLong(PURCHASE_TIME, 0)
        purchaseData.purchaseToken = preferences.getString(PURCHASE_TOKEN, "")
        purchaseData.productId = preferences.getString(PRODUCT_ID, "")

        Log.v(TAG, "getPurchaseData $purchaseData")

        return purchaseData
    }

    fun checkState(): SubscriptionCheckResult {

        val preferences = getPreferences()

        val exist = preferences.getBoolean(EXIST, false)
        if (!exist) {
            return NonExist
        }

        // Both calendars are only used for timeInMillis, which is epoch based, so the GMT zone
        // does not change the difference.
        val currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"))

        val time = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
        // -1 means no check has been recorded yet, so the manipulation test is skipped.
        val lastCheckTime = preferences.getLong(LAST_CHECK_TIME, -1)
        if (lastCheckTime >= 0) {
            time.timeInMillis = lastCheckTime
            // Example: last check 10:00, clock now 08:00, difference 7,200,000 ms > 3,900,000 ms
            // gives DateManipulation, and the last-check time is left unchanged.
            if (time.timeInMillis - currentTime.timeInMillis > DATE_MANIPULATION_STEP) {
                return DateManipulation
            }
        }

        val purchaseTime = preferences.getLong(PURCHASE_TIME, 0)

        val isValid = checkTime(purchaseTime)

        // Now is stored as the last check whether the purchase is valid or expired.
        preferences
                .edit()
                .putLong(LAST_CHECK_TIME, currentTime.timeInMillis)
                .apply()

        return if (isValid) Valid else Expired
    }

    /**
     * Purchase time, token and product id stay stored, so getPurchaseData still returns them.
     */
    fun clear() {
        getPreferences()
                .edit()
                .putBoolean(EXIST, false)
                .putLong(LAST_CHECK_TIME, -1)
                .apply()
    }

    private fun checkTime(purchaseTime: Long): Boolean {

        // Integer division truncates to whole days, with data.days = 3: a purchase 2.9 days old
        // gives 2 and is valid, one exactly 3 days old is expired, and a future purchase time
        // gives a negative count and is valid.
        val days = (currentTime() - time(purchaseTime)) / (24 * 60 * 60 * 1000)

        Log.v(TAG, "checkTime $days")

        return days < this.data.days
    }

    private fun getPreferences(): SharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)

    private fun savePurchaseData(purchaseData: PurchaseData) {
        getPreferences().edit()
                .putBoolean(EXIST, true)
                .putLong(PURCHASE_TIME, purchaseData.purchaseTime)
                .putString(PURCHASE_TOKEN, purchaseData.purchaseToken)
                .putString(PRODUCT_ID, purchaseData.productId)
                .apply()
    }

    private fun currentTime(): Long {

        val currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"))

        return currentTime.timeInMillis
    }

    /**
     * Returns its argument unchanged after passing it through a Calendar.
     */
    private fun time(timeInMillis: Long): Long {

        val time = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
        time.timeInMillis = timeInMillis

        return time.timeInMillis
    }
}
