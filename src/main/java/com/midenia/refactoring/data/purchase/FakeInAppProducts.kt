/*
 * Implements InAppProducts without any billing work. Queries answer at once with fixed results:
 * both products unknown, purchases not owned, subscription OK and nothing consumed. Purchase calls
 * emit nothing, and start and destroy do nothing.
 */
package com.midenia.refactoring.data.purchase

import android.app.PendingIntent
import android.content.Intent

import io.reactivex.Observable

class FakeInAppProducts : InAppProducts {

    override fun productsDetails() = Observable.just(ProductsDetails(null, null))

    /**
     * Observable.empty completes without emitting, so subscribers get onComplete but never an
     * onNext with a PendingIntent to launch.
     */
    override fun buyFullVersion() = Observable.empty<PendingIntent>()

    override fun buySubscription() = Observable.empty<PendingIntent>()

    override fun restore() = Observable.just(PurchaseResult(false, false))

    override fun onBuyResult(requestCode: Int, resultCode: Int, data: Intent)
            = Observable.just(PurchaseResult(false, false))

    override fun checkSubscription() = Observable.just(InAppProducts.SubscriptionCheck.OK)

    override fun consumeAllProducts() = Observable.just(listOf<Int>())

    override fun start() {}

    override fun destroy() {}
}
