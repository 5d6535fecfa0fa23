/*
 * Contract for in-app billing, where each operation is an RxJava Observable. It covers product
 * details, purchase flows that emit a PendingIntent, restore, handling of a purchase's activity
 * result, subscription checks and consuming products. start and destroy bracket an instance's use.
 * The nested exception classes carry details such as a day count or a billing error code.
 */
package com.midenia.refactoring.data.purchase

import android.app.PendingIntent
import android.content.Intent

import io.reactivex.Observable

interface InAppProducts {

    enum class SubscriptionCheck {
        OK
    }

    class AlreadyOwnedException : Exception()
    class SubscriptionExpiredException(val days: Int) : Exception()
    class DateManipulationException : Exception()
    class InAppBillingServiceException(val errorCode: Int) : Exception()

    fun productsDetails() : Observable<ProductsDetails>

    fun buyFullVersion(): Observable<PendingIntent>
    fun buySubscription(): Observable<PendingIntent>

    fun restore() : Observable<PurchaseResult>

    /**
     * Receives the request code, result code and Intent from an activity result and turns them
     * into a PurchaseResult.
     */
    fun onBuyResult(requestCode: Int, resultCode: Int, data: Intent)
            : Observable<PurchaseResult>

    fun checkSubscription() : Observable<SubscriptionCheck>

    fun consumeAllProducts(): Observable<List<Int>>

    fun start()
    fun destroy()
}
