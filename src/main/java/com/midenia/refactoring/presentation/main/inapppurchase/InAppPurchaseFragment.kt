/*
 * Lets the user buy the full version or a subscription, or restore earlier purchases, with a
 * layout shaped by the configured InAppPurchase settings. Each button shows the wait screen and
 * subscribes to an InAppProducts call. Purchase calls return a PendingIntent that is launched for
 * result, and onActivityResult hands the answer back to InAppProducts before a dialog reports the
 * outcome. Prices load on every resume. All subscriptions share one CompositeDisposable that is
 * cleared on pause, and InAppProducts is started in onCreate and destroyed in onDestroy.
 */
package com.midenia.refactoring.presentation.main.inapppurchase

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog

import arrow.core.None
import arrow.core.Some
import arrow.core.getOrElse

import com.midenia.carlite.R
import com.midenia.refactoring.data.config.InAppPurchase
import com.midenia.refactoring.data.purchase.InAppProducts
import com.midenia.refactoring.data.purchase.ProductsDetails
import com.midenia.refactoring.data.purchase.PurchaseResult
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderFragment
import com.midenia.refactoring.utils.plusAssign

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.fragment_in_app_purchase.view.*

class InAppPurchaseFragment : HeaderFragment<InAppPurchaseContract.Presenter>(), InAppPurchaseContract.View {
    // Build the fragment through newInstance: onViewCreated calls requireArguments, which throws
    // if no bundle was set, and reads withBackKey to decide whether the header shows a back
    // button.
    companion object {
        const val withBackKey = "withBackKey"

        fun newInstance(withBack: Boolean = false): InAppPurchaseFragment {
            val fragment = InAppPurchaseFragment()
            fragment.arguments = Bundle().apply {
                putBoolean(withBackKey, withBack)
            }
            return fragment
        }
    }

    // Created and started in onCreate, so click handlers and later lifecycle callbacks can use it;
    // released in onDestroy.
    internal lateinit var inAppProducts: InAppProducts
    // Holds every Rx subscription of this screen, including ConsumeAllClickListener's; clear in
    // onPause disposes them but keeps the container usable for the next onResume.
    internal val disposable = CompositeDisposable()

    override fun createPresenter(navigator: Navigator): InAppPurchaseContract.Presenter =
        InAppPurchasePresenter(navigator)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inAppProducts = appModule.inAppProducts(requireContext()).apply { start() }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_in_app_purchase, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().header.setTitle(getString(R.string.Full_version))
        requireView().header.hideActionButton()

        val args = requireArguments()
        if (args.getBoolean(withBackKey)) {
            requireView().header.showBackButton()
        }

        // The cast throws if the configured topics type is not InAppPurchase, so this screen
        // requires that configuration.
        val topicsType = appModule.config.topicsType as InAppPurchase

        //Free content unlock
        requireView().unlock_extra_topics_button.setOnClickListener {
            presenter.onUnlockExtraTopicsClick()
        }
        // The button and its description are both removed from the layout when the access service
        // reports the free-content unlock option as unavailable.
        if (!appModule.accessService.isUnlockFreeContentOptionAvailable()) {
            requireView().unlock_extra_topics_button.visibility = View.GONE
            requireView().unlock_extra_topics_description.visibility = View.GONE
        }

        //Title in-app purchases
        requireView().in_app_products_title.visibility =
            if (topicsType.subscription.isDefined()) View.VISIBLE else View.GONE

        //Full version
        requireView().unlock_full_version_balloon.visibility = View.INVISIBLE

        requireView().unlock_full_version_description.setText(
            if (topicsType.subscription.isDefined()) R.string.Unlock_full_version_description_if_subscription_present
            else R.string.Unlock_full_version_description
        )

        requireView().unlock_full_version_button.setOnClickListener { onUnlockFullVersionClick() }

        //Subscription
        val subscriptionOption = topicsType.subscription
        if (subscriptionOption is Some) {
            val subscription = subscriptionOption.t
            requireView().subscription_button_text.text =
                getString(R.string.Subscribe_N_days, subscription.days)

            // INVISIBLE rather than GONE keeps the balloon's space in the layout until
            // showProductDetails sets a price and shows it.
            requireView().subscription_button_balloon.visibility = View.INVISIBLE
            requireView().subscription_description.text =
                getString(R.string.Subscription_description, subscription.days)

            requireView().subscription_button.setOnClickListener { onSubscribeClick() }

        } else if (subscriptionOption is None) {
            requireView().subscription_button.visibility = View.GONE
            requireView().subscription_description.visibility = View.GONE
        }

        requireView().restore_button.setOnClickListener { onRestoreClick() }
    }

    private fun onUnlockFullVersionClick() {
        setWaitScreen(true)
        // The wait screen stays up until a result, error or dialog hides it; on success the
        // PendingIntent starts the purchase flow.
        disposable += inAppProducts.buyFullVersion().subscribe({
            handleBuyIntent(it)
        }, {
            handlePurchaseError(it)
        })
    }

    private fun onSubscribeClick() {
        setWaitScreen(true)
        disposable += inAppProducts.buySubscription().subscribe({
            handleBuyIntent(it)
        }, {
            handlePurchaseError(it)
        })
    }

    private fun onRestoreClick() {
        setWaitScreen(true)
        disposable += inAppProducts.restore().subscribe({ result ->
            handleRestoreResult(result)
        }, {
            handleRestoreError()
        })
    }

    // A balloon becomes visible only when its product's details are non-null; otherwise it stays
    // invisible as set in onViewCreated.
    private fun showProductDetails(productsDetails: ProductsDetails) {
        if (productsDetails.fullVersion != null) {
            requireView().unlock_full_version_balloon.text = productsDetails.fullVersion!!.price
            requireView().unlock_full_version_balloon.visibility = View.VISIBLE
        }

        if (productsDetails.subscription != null) {
            requireView().subscription_button_balloon.text = productsDetails.subscription!!.price
            requireView().subscription_button_balloon.visibility = View.VISIBLE
        }
    }

    private fun handleError() {
        setWaitScreen(false)
    }

    private fun handlePurchaseError(it: Throwable) {
        setWaitScreen(false)
        // An already-owned item is treated like a successful restoration, so the presenter is
        // notified just as after a purchase.
        if (it is InAppProducts.AlreadyOwnedException) {
            showMessage(getString(R.string.Success_restoration_message)) {
                presenter.onSuccessMessageWasShowed()
            }
        } else {
            showMessage(getString(R.string.Failed_purchase_message)) {}
        }
    }

    private fun handleRestoreError() {
        setWaitScreen(false)
        showMessage(getString(R.string.Failed_restoration_message)) {}
    }

    private fun handleBuyIntent(it: PendingIntent) {
        try {
            // The launch's outcome arrives in onActivityResult, which passes it on to
            // inAppProducts.onBuyResult.
            startIntentSenderForResult(it.intentSender, 1001, Intent(), 0, 0, 0, null)
        } catch (ex: IntentSender.SendIntentException) {
            handlePurchaseError(ex)
        }
    }

    override fun onResume() {
        super.onResume()
        // Prices are requested on every resume because onPause clears the previous subscription;
        // on failure only the wait screen is hidden.
        disposable += inAppProducts.productsDetails().subscribe({ showProductDetails(it) }, {
            handleError()
        })
    }

    override fun onPause() {
        super.onPause()
        disposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        inAppProducts.destroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every activity result goes to onBuyResult whatever its request code, and its outcome is
        // handled by handlePurchaseResult.
        disposable += inAppProducts.onBuyResult(requestCode, resultCode, data!!).subscribe({
            handlePurchaseResult(it)
        }, {
            handleError()
        })
    }

    private fun handlePurchaseResult(purchaseResult: PurchaseResult) {
        setWaitScreen(false)
        // The full version wins when both flags are set; if neither is set, the wait screen is
        // hidden and no dialog appears. A missing subscriptionDays is shown as 0 days.
        if (purchaseResult.isFullVersionPurchased) {
            showMessage(getString(R.string.Successful_purchase_message)) {
                presenter.onSuccessMessageWasShowed()
            }
        } else if (purchaseResult.isSubscriptionPurchased) {
            showMessage(
                getString(
                    R.string.Successful_subscription_message,
                    purchaseResult.subscriptionDays.getOrElse { 0 }
                )
            ) {
                presenter.onSuccessMessageWasShowed()
            }
        }
    }

    private fun handleRestoreResult(purchaseResult: PurchaseResult) {
        setWaitScreen(false)
        // An empty-restore message appears only when neither product is purchased; any purchase
        // counts as success and notifies the presenter after OK.
        if (!purchaseResult.isFullVersionPurchased && !purchaseResult.isSubscriptionPurchased) {
            showMessage(
                getString(R.string.Restoration_empty_purchases_message)
            ) {}
        } else {
            showMessage(getString(R.string.Success_restoration_message)) {
                presenter.onSuccessMessageWasShowed()
            }
        }
    }

    // screen_main and screen_wait are always in opposite states: true shows only the wait screen,
    // false only the main screen.
    private fun setWaitScreen(set: Boolean) {
        requireView().screen_main.visibility = if (set) View.GONE else View.VISIBLE
        requireView().screen_wait.visibility = if (set) View.VISIBLE else View.GONE
    }

    internal fun showMessage(
        message: String,
        listener: () -> Unit = {}
    ) {
        // Hiding the wait screen here lets every message path, including
        // ConsumeAllClickListener's, restore the main screen; the listener runs only when OK is
        // pressed.
        setWaitScreen(false)
        AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(R.string.OK) { _, _ -> listener() }
            .create()
            .show()
    }
}
