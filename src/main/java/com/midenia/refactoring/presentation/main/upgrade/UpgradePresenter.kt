/*
 * Drives the upgrade screen by binding the in-app products object to the lifecycle and running the
 * buy, restore and consume flows against the view. The products object is started in onStart and
 * destroyed in onDestroy. While the screen is resumed, it shows the full-version price. Every
 * subscription goes into one CompositeDisposable, which onPause clears. Buying takes two steps:
 * buyFullVersion emits an intent that the view launches, and the outcome comes back through
 * onBuyIntentResult.
 */
package com.midenia.refactoring.presentation.main.upgrade

import android.app.PendingIntent
import android.content.Intent
import com.midenia.refactoring.data.purchase.InAppProducts
import com.midenia.refactoring.data.purchase.PurchaseResult
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderPresenter
import com.midenia.refactoring.utils.plusAssign
import io.reactivex.disposables.CompositeDisposable

class UpgradePresenter(private val view: UpgradeContract.View, navigator: Navigator,
                       private val inAppProducts: InAppProducts) : HeaderPresenter(navigator), UpgradeContract.Presenter {

    /**
     * clear() disposes every subscription held here but leaves the container usable, so onResume
     * and the click handlers can add to it again.
     */
    private val disposable = CompositeDisposable()

    override fun onStart() {
        super.onStart()
        inAppProducts.start()
    }

    override fun onResume() {
        super.onResume()
        disposable += inAppProducts.productsDetails()
                .subscribe({
                    // The price is shown only when full-version details are present; a null entry
                    // leaves the view unchanged.
                    it.fullVersion?.let(view::showPurchasePrice)
                }, { handleError() })
    }

    override fun onPause() {
        super.onPause()
        disposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        inAppProducts.destroy()
    }

    override fun onUnlockFreeContentClick() {
        navigator.showShareFragment()
    }

    override fun onBuyTopicsClick() {
        // The wait screen stays up after the intent is launched and is hidden only in
        // onBuyIntentResult, through handlePurchaseResult or handleError.
        view.setWaitScreen(true)
        disposable += inAppProducts.buyFullVersion().subscribe({
            view.startBuyIntent(it)
        }, {
            view.setWaitScreen(false)
            // A product that is already owned counts as a restoration rather than a purchase
            // failure.
            if (it is InAppProducts.AlreadyOwnedException) view.showSuccessRestorationMessage()
            else view.showPurchaseError()
        })
    }

    override fun onRestoreClick() {
        view.setWaitScreen(true)
        disposable += inAppProducts.restore().subscribe({ handleRestoreResult(it) },
                { view.showFailedRestorationMessage() })
    }

    override fun onConsumeClick() {
        // counts the products whose consume result code is 0
        disposable += inAppProducts.consumeAllProducts()
                .map { it.filter { res -> res == 0 }.size }
                .subscribe({ view.showProductsWasConsumedMessage(it) })
    }

    override fun onBuyIntentResult(requestCode: Int, resultCode: Int, data: Intent) {
        disposable += inAppProducts.onBuyResult(requestCode, resultCode, data).subscribe({
            handlePurchaseResult(it)
        }, { handleError() })
    }

    /**
     * The menu is refreshed before going back, so the previous screen reflects the unlocked
     * content.
     */
    override fun onSuccessMessageWasShowed() {
        navigator.updateMenu()
        navigator.back()
    }

    private fun handlePurchaseResult(purchaseResult: PurchaseResult) {
        view.setWaitScreen(false)
        // When the result does not report the full version, only the wait screen is hidden and no
        // message is shown.
        if (purchaseResult.isFullVersionPurchased) view.showSuccessfulPurchaseMessage()
    }

    private fun handleRestoreResult(purchaseResult: PurchaseResult) {
        view.setWaitScreen(false)
        if (purchaseResult.isFullVersionPurchased) view.showSuccessRestorationMessage()
        else view.showEmptyRestorationMessage()
    }

    private fun handleError() {
        view.setWaitScreen(false)
    }

}
