/*
 * Wraps the Play in-app billing service in RxJava streams for one full-version product and an
 * optional subscription. start() binds the service, and onServiceConnected pushes the binder into
 * a BehaviorSubject. Every public operation flatMaps off that subject, so calls made before
 * binding wait for it and later calls reuse the last binder. Owned purchases come from
 * getPurchases and are folded by processPurchases into one mutable PurchaseResult, which also
 * updates AccessManager and consumes subscription purchases that fail validation. Blocking service
 * calls run on the io scheduler, and results are delivered on the main thread.
 */
package com.midenia.refactoring.data.purchase

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import arrow.core.Option
import arrow.core.getOrElse
import com.android.vending.billing.IInAppBillingService
import com.midenia.refactoring.data.analytics.Analytics
import com.midenia.refactoring.data.analytics.PurchaseEvent
import com.midenia.refactoring.data.config.InAppPurchase
import com.midenia.theorytest.app.AccessManager
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.json.JSONObject

class InAppProductsImpl(val context: Context,
                        val accessManager: AccessManager,
                        val analytics: Analytics,
                        val data: InAppPurchase): InAppProducts {
    /**
     * Set on connect and cleared on disconnect; consumeSubscription and destroy read this field
     * rather than the subject, so they see null once the service disconnects.
     */
    private var inAppBillingService: IInAppBillingService? = null
    /**
     * Assigned in init through initConnection, so it exists before start() or destroy() can use
     * it.
     */
    private lateinit var connection: ServiceConnection
    /**
     * Replays the latest binder to each new subscriber and never completes, so streams built on it
     * stay open and emit again on each reconnect.
     */
    private val serviceConnectionSubject = BehaviorSubject.create<IInAppBillingService>()

    private val gson = Gson()

    /**
     * Present only when the config has a subscription; with None, subscription checks and
     * validation fall through to their defaults.
     */
    private val subscription: Option<Subscription> = data.subscription.map {
        Subscription(context, it)
    }

    init {
        initConnection()
    }

    private fun initConnection() {
        connection = object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName) {
                inAppBillingService = null
            }

            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                val inAppBillingService = IInAppBillingService.Stub.asInterface(service)
                this@InAppProductsImpl.inAppBillingService = inAppBillingService
                // Pushing into the subject starts any chain that subscribed before the service was
                // bound.
                serviceConnectionSubject.onNext(inAppBillingService)
            }
        }
    }

    private fun getInAppBillingService(): Observable<IInAppBillingService> {
        return serviceConnectionSubject
    }

    /**
     * Emits one ProductsDetails per binder the subject delivers and does not complete on its own.
     */
    override fun productsDetails(): Observable<ProductsDetails> {
        return getInAppBillingService()
            .flatMap { inAppBillingService ->
                getDetails(inAppBillingService)
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Queries details for the full-version SKU plus the subscription name, both as the "inapp"
     * type. A non-OK response code yields an empty ProductsDetails rather than an error.
     */
    private fun getDetails(inAppBillingService: IInAppBillingService): Observable<ProductsDetails> {
        return Observable.fromCallable {
            val skuList = ArrayList<String>()
            skuList.add(data.purchase.sku)
            // Used only for its side effect; with no subscription configured, the list holds just
            // the full-version SKU.
            data.subscription.map { skuList.add(it.name) }
            val bundle = Bundle()
            bundle.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList)
            val skuDetails = inAppBillingService.getSkuDetails(
                API_VERSION, context.packageName,
                ITEM_TYPE_INAPP, bundle)
            val response = skuDetails.getInt(RESPONSE_CODE)
            Log.v(TAG, "getDetails responseCode = $response")
            val details = ProductsDetails()
            if (response == BILLING_RESPONSE_RESULT_OK) {
                val responseList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)
                // The two checks are independent, so if the subscription name equalled the
                // full-version SKU, one entry would fill both fields.
                responseList?.forEach { thisResponse ->
                    val responseObject = JSONObject(thisResponse)
                    val productId = responseObject.getString(PRODUCT_ID)
                    val price = responseObject.getString(PRICE)
                    val info = ProductInfo(productId, price)
                    if (isFullVersion(info.productId)) {
                        details.fullVersion = info
                    }
                    if (isSubscription(info.productId)) {
                        details.subscription = info
                    }
                }
            }
            Log.v(TAG, "getDetails $details")
            return@fromCallable details
        }.subscribeOn(Schedulers.io())
    }

    private fun isSubscription(productId: String?): Boolean {
        return data.subscription.exists { it.name == productId }
    }

    private fun isFullVersion(productId: String?): Boolean {
        return data.purchase.sku == productId
    }

    /**
     * Checks owned purchases first, so an owned full version fails with AlreadyOwnedException
     * instead of opening a second purchase flow.
     */
    override fun buyFullVersion(): Observable<PendingIntent> {
        return getInAppBillingService()
            .flatMap { inAppBillingService ->
                getPurchases(inAppBillingService)
                    .flatMap { processPurchases(it) }
                    .flatMap {
                        if (it.isFullVersionPurchased) {
                            // The cast only fixes the element type, so both branches of the if
                            // share one Observable type.
                            Observable.error<PurchaseResult>(InAppProducts.AlreadyOwnedException()) as Observable<PurchaseResult>
                        } else
                            Observable.just(it)
                    }
                    .flatMap {
                        getBuyIntent(inAppBillingService, data.purchase.sku)
                    }
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Without a configured subscription this returns an empty stream that completes without
     * emitting. An owned full version also blocks buying the subscription.
     */
    override fun buySubscription(): Observable<PendingIntent> {
        return data.subscription.map { subscription ->
            getInAppBillingService()
                .flatMap { inAppBillingService ->
                    getPurchases(inAppBillingService)
                        .flatMap { processPurchases(it) }
                        .flatMap {
                            if (it.isFullVersionPurchased || it.isSubscriptionPurchased)
                                Observable.error<PurchaseResult>(InAppProducts.AlreadyOwnedException()) as Observable<PurchaseResult>
                            else
                                Observable.just(it)
                        }
                        .flatMap {
                            getBuyIntent(inAppBillingService, subscription.name)
                        }
                }
                .observeOn(AndroidSchedulers.mainThread())
        }.getOrElse { Observable.empty() }
    }

    /**
     * Reprocesses every owned purchase through the same path as a buy, so access flags are rebuilt
     * from the store's current list.
     */
    override fun restore(): Observable<PurchaseResult> {
        return getInAppBillingService()
            .flatMap { getPurchases(it) }
            .flatMap { processPurchases(it) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Deferred so that reading the Intent, logging and analytics run on subscription, on the io
     * scheduler. A requestCode other than IN_APP_BILLING_REQUEST_CODE becomes an error carrying
     * resultCode, not a billing response code.
     */
    override fun onBuyResult(requestCode: Int, resultCode: Int, data: Intent): Observable<PurchaseResult> {

        return Observable.defer {
            if (requestCode == IN_APP_BILLING_REQUEST_CODE) {
                // A missing RESPONSE_CODE extra reads as 0, the same value as
                // BILLING_RESPONSE_RESULT_OK, so it takes the success branch.
                val responseCode = data.getIntExtra(RESPONSE_CODE, 0)
                Log.v(TAG, "onBuyResult responseCode = " + responseCode)
                if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                    val purchaseDataJson = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA)
                    val purchaseData = gson.fromJson(purchaseDataJson, PurchaseData::class.java)
                    Log.v(TAG, "onBuyResult $purchaseDataJson")
                    // The subscription match is tested before the full-version match; an unknown
                    // product is logged with an empty type string.
                    val type = if (isSubscription(purchaseData.productId)) {
                        "Subscription"
                    } else {
                        if (isFullVersion(purchaseData.productId)) {
                            "Full version"
                        } else {
                            ""
                        }
                    }
                    analytics.logEvent(PurchaseEvent(
                        type,
                        purchaseData.productId ?: "",
                        purchaseData.purchaseState == 0))
                    // Wrapped as a one-item list so the single purchase goes through the same
                    // processPurchases path as restore().
                    Observable.just(listOf(purchaseData))
                } else {
                    Observable.error<List<PurchaseData>>(InAppProducts.InAppBillingServiceException(responseCode)) as Observable<List<PurchaseData>>
                }
            } else Observable.error<List<PurchaseData>>(InAppProducts.InAppBillingServiceException(resultCode)) as Observable<List<PurchaseData>>
        }.flatMap {
            processPurchases(it)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Maps the four checkState results to outcomes: Valid and NonExist give OK, Expired and
     * DateManipulation give errors. With no subscription configured, it returns OK without
     * checking anything.
     */
    override fun checkSubscription(): Observable<InAppProducts.SubscriptionCheck> {
        return subscription.map { subscription ->
            Observable.defer {
                val result = subscription.checkState()
                Log.v(TAG, "subscription.checkState() result = " + result)
                when (result) {
                        Valid -> {
                            // Only Valid sets access to true; Expired and DateManipulation both
                            // set it to false.
                            accessManager.setSubscriptionValid(true)
                            Observable.just(InAppProducts.SubscriptionCheck.OK)
                        }
                        Expired -> {
                            // The token is read before clearSubscription, which calls clear on the
                            // same Subscription object.
                            val purchaseToken = subscription.getPurchaseData()?.purchaseToken
                            clearSubscription()
                            // The expiry error is raised only after the consume call returns, and
                            // it carries the configured subscription days, or 0 when none are
                            // configured.
                            consumeSubscription(purchaseToken)
                                .observeOn(AndroidSchedulers.mainThread())
                                .flatMap {
                                    Observable.error<InAppProducts.SubscriptionCheck>(InAppProducts.SubscriptionExpiredException(
                                        data.subscription.map { sub -> sub.days }.getOrElse { 0 }))
                                        as Observable<InAppProducts.SubscriptionCheck>
                                }
                        }
                        DateManipulation -> {
                            accessManager.setSubscriptionValid(false)
                            Observable.error<InAppProducts.SubscriptionCheck>(InAppProducts.DateManipulationException())
                                as Observable<InAppProducts.SubscriptionCheck>
                        }
                        NonExist -> Observable.just(InAppProducts.SubscriptionCheck.OK)
                }
            }
        }.getOrElse { Observable.just(InAppProducts.SubscriptionCheck.OK) }

    }

    /**
     * Emits one empty list without calling the billing service.
     */
    override fun consumeAllProducts(): Observable<List<Int>> {
        return Observable.just(emptyList())
    }

    override fun start() {
        // Setting the package makes the bind Intent explicit, since it names the Play Store
        // package directly.
        val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        serviceIntent.setPackage("com.android.vending")
        context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)
    }

    override fun destroy() {
        // Unbinds only while a binder is held; after onServiceDisconnected has cleared the field,
        // this does nothing.
        inAppBillingService?.let {
            context.unbindService(connection)
            inAppBillingService = null
        }
    }

    /**
     * Reads owned "inapp" items with a null continuation token, so only the first page the service
     * returns is read. Any non-OK code, or a missing list, gives an empty list rather than an
     * error.
     */
    internal fun getPurchases(inAppBillingService: IInAppBillingService): Observable<List<PurchaseData>> {
        return Observable.fromCallable<List<PurchaseData>> {
            val purchases = inAppBillingService.getPurchases(API_VERSION, context.packageName, ITEM_TYPE_INAPP, null)
            val responseCode = purchases.getInt(RESPONSE_CODE)
            Log.v(TAG, "getPurchases responseCode = " + responseCode)
            val list = ArrayList<PurchaseData>()
            if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                val ownedSkus = purchases.getStringArrayList(RESPONSE_INAPP_ITEM_LIST)
                val purchaseDataList = purchases.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST)
                // ownedSkus is only checked for null; each PurchaseData comes from parsing its own
                // JSON entry.
                if (purchaseDataList != null && ownedSkus != null) {
                    for (i in purchaseDataList.indices) {
                        val purchaseDataJson = purchaseDataList[i]
                        val purchaseData = gson.fromJson(purchaseDataJson, PurchaseData::class.java)
                        Log.v(TAG, "getPurchases purchaseData $purchaseData")
                        list.add(purchaseData)
                    }
                }
            }
            return@fromCallable list
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Passes an empty developer payload. An OK response that lacks BUY_INTENT still fails, and its
     * exception carries code 0.
     */
    internal fun getBuyIntent(inAppBillingService: IInAppBillingService, productId: String)
        : Observable<PendingIntent> {
        return Observable.defer {
            val buyIntentBundle = inAppBillingService.getBuyIntent(API_VERSION, context.packageName, productId, ITEM_TYPE_INAPP, "")
            val response = buyIntentBundle.getInt(RESPONSE_CODE)
            Log.v(TAG, "getBuyIntent responseCode = " + response)
            val buyIntent = if (response == BILLING_RESPONSE_RESULT_OK) {
                if (buyIntentBundle.containsKey(RESPONSE_BUY_INTENT)) {
                    buyIntentBundle.getParcelable<PendingIntent>(RESPONSE_BUY_INTENT)
                } else {
                    null
                }
            } else {
                null
            }
            return@defer if (buyIntent == null)
                Observable.error(InAppProducts.InAppBillingServiceException(response))
            else
                Observable.just(buyIntent)
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Calls through the inAppBillingService field rather than a passed binder, so it relies on the
     * service still being connected when it runs on io.
     */
    internal fun consumeSubscription(token: String?): Observable<Int> {
        return Observable.fromCallable {
            val result = inAppBillingService!!.consumePurchase(API_VERSION, context.packageName, token)
            Log.v(TAG, "consumeSubscription = $result")
            result
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Every purchase mutates the same PurchaseResult, and toList waits for all inner streams,
     * including consume calls, before emitting it once. An empty list emits the default
     * PurchaseResult. For example, a full-version purchase in state 0 plus a valid subscription
     * purchase produce a result with both flags true.
     */
    internal fun processPurchases(purchases: List<PurchaseData>): Observable<PurchaseResult> {
        val purchaseResult = PurchaseResult()
        return Observable.fromIterable(purchases)
            .flatMap { processPurchaseData(purchaseResult, it) }
            .toList()
            .map { purchaseResult }
            .toObservable()
    }

    /**
     * Subscription matches are tested before full-version matches; purchases of other products
     * leave the result untouched.
     */
    private fun processPurchaseData(purchaseResult: PurchaseResult, data: PurchaseData): Observable<PurchaseResult> {
        return if (isSubscription(data.productId)) {
            processSubscriptionData(purchaseResult, data)
        } else if (isFullVersion(data.productId)) {
            processFullVersionData(purchaseResult, data)
        } else {
            Observable.just(purchaseResult)
        }
    }

    private fun processSubscriptionData(purchaseResult: PurchaseResult, purchaseData: PurchaseData): Observable<PurchaseResult> {
        // With several subscription purchases, the one processed last sets isSubscriptionPurchased
        // and the access flag.
        return subscription.map { sub ->
            val valid =  sub.processPurchaseData(purchaseData)
            purchaseResult.isSubscriptionPurchased = valid
            purchaseResult.subscriptionDays = data.subscription.map { it.days }
            accessManager.setSubscriptionValid(valid)
            if (valid) {
                Observable.just(purchaseResult)
            } else {
                // An invalid purchase is cleared locally and consumed, and the shared result is
                // emitted only after the consume call finishes.
                sub.clear()
                consumeSubscription(purchaseData.purchaseToken).map { purchaseResult }
            }
        }.getOrElse { Observable.just(purchaseResult) }
    }

    private fun processFullVersionData(purchaseResult: PurchaseResult, purchaseData: PurchaseData): Observable<PurchaseResult> {
        // Purchases in any other state do not reset the flag, so one completed purchase is enough.
        if (purchaseData.purchaseState == 0) {
            purchaseResult.isFullVersionPurchased = true
            accessManager.fullTopicsWerePurchased()
        }
        return Observable.just(purchaseResult)
    }

    /**
     * Clears the stored subscription, if one is configured, and always revokes subscription
     * access.
     */
    internal fun clearSubscription() {
        subscription.map {
            it.clear()
        }
        accessManager.setSubscriptionValid(false)
    }

    companion object {
        internal val TAG = InAppProductsImpl::class.java.simpleName

        /**
         * onBuyResult accepts a result only when its requestCode equals this value.
         */
        private const val IN_APP_BILLING_REQUEST_CODE = 1001
        private const val TIMEOUT = 10
        /**
         * Of these response codes, only OK is compared in this class; any other code is treated as
         * failure.
         */
        private const val BILLING_RESPONSE_RESULT_OK = 0
        private const val BILLING_RESPONSE_RESULT_USER_CANCELED = 1
        private const val BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2
        private const val BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3
        private const val BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4
        private const val BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5
        private const val BILLING_RESPONSE_RESULT_ERROR = 6
        private const val BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7
        private const val BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8

        /**
         * Bundle and Intent keys used to read the billing service responses.
         */
        private const val RESPONSE_CODE = "RESPONSE_CODE"
        private const val RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST"
        private const val RESPONSE_BUY_INTENT = "BUY_INTENT"
        private const val RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA"
        private const val RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE"
        private const val RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST"
        private const val RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST"
        private const val RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST"
        private const val INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN"

        /**
         * Every purchase, details and buy call here uses the "inapp" type, including for the
         * subscription product.
         */
        private const val ITEM_TYPE_INAPP = "inapp"
        private const val ITEM_TYPE_SUBS = "subs"

        // constants for getting sku details
        private const val GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST"
        private const val GET_SKU_DETAILS_ITEM_TYPE_LIST = "ITEM_TYPE_LIST"

        /**
         * JSON field names read from each SKU details entry in getDetails.
         */
        private const val PRODUCT_ID = "productId"
        private const val PRICE = "price"
        private const val PURCHASE_TIME = "purchaseTime"
        private const val PURCHASE_TOKEN = "purchaseToken"

        /**
         * Billing API version passed to every service call in this class.
         */
        private const val API_VERSION = 3
    }
}
