/*
 * Shows the upgrade screen, choosing which purchase options appear from the configured theory type
 * and app type, and passes in-app purchase actions to an UpgradePresenter built with the app
 * module's in-app products. Clicks on the silver and restore buttons and on the free-content views
 * go to the presenter, while the platinum and gold buttons open a market listing for a package
 * name derived from the running app's own. The presenter calls back through this fragment's view
 * methods to show the price, toggle the wait screen, start the purchase intent and show result
 * dialogs. Every dialog goes through showMessage, which hides the wait screen and runs the given
 * action when OK is pressed.
 */
package com.midenia.refactoring.presentation.main.upgrade

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog

import com.midenia.carlite.R
import com.midenia.refactoring.data.config.AppType
import com.midenia.refactoring.data.config.TheoryType
import com.midenia.refactoring.data.purchase.ProductInfo
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderFragment
import com.midenia.refactoring.presentation.main.header.HeaderView
import com.midenia.refactoring.presentation.main.view.BuyItem
import com.midenia.refactoring.presentation.main.view.MarketingVideoView
import com.midenia.theorytest.R as TheoryR
import com.midenia.theorytest.utils.Utils

/**
 * A simple [Fragment] subclass.
 * */
class UpgradeFragment : HeaderFragment<UpgradeContract.Presenter>(), UpgradeContract.View {

    companion object {

        /**
         * Bundle key under which newInstance stores whether the header shows a back button;
         * onViewCreated reads it back.
         */
        const val withBackKey = "withBackKey"

        /**
         * With the default of false, the header keeps its back button hidden.
         */
        fun newInstance(withBack: Boolean = false): UpgradeFragment {
            val fragment = UpgradeFragment()

            val args = Bundle()
            args.putBoolean(withBackKey, withBack)
            fragment.arguments = args
            return fragment
        }
    }

    override fun createPresenter(navigator: Navigator): UpgradeContract.Presenter {
        // context!! throws if the fragment is not attached when the presenter is created.
        return UpgradePresenter(this, navigator, appModule.inAppProducts(context!!))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.full_version_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<HeaderView>(TheoryR.id.header).setTitle(getString(R.string.Upgrade))
        requireView().findViewById<HeaderView>(TheoryR.id.header).hideActionButton()
        // arguments!! throws unless the fragment was given arguments, as newInstance does.
        if (arguments!!.getBoolean(withBackKey))
            requireView().findViewById<HeaderView>(TheoryR.id.header).showBackButton()

        // Free content and the gold option are shown only for the Trial theory type.
        requireView().findViewById<LinearLayout>(TheoryR.id.free_content_container).visibility = when (appModule.config.theoryType) {
            TheoryType.Trial -> View.VISIBLE
            else -> View.GONE
        }

        requireView().findViewById<BuyItem>(TheoryR.id.gold_app_btn).visibility = when (appModule.config.theoryType) {
            TheoryType.Trial -> View.VISIBLE
            else -> View.GONE
        }

        requireView().findViewById<BuyItem>(TheoryR.id.silver_app_btn).visibility = when (appModule.config.theoryType) {
            // The silver option needs both the Trial theory type and at least one locked topic
            // reported by the access service.
            TheoryType.Trial -> if (appModule.accessService.hasLockedTopics()) View.VISIBLE else View.GONE
            else -> View.GONE
        }


        // The restore button copies the silver button's visibility, so this line must run after
        // the silver visibility above has been set.
        requireView().findViewById<RelativeLayout>(TheoryR.id.restore_button).visibility = requireView().findViewById<BuyItem>(TheoryR.id.silver_app_btn).visibility

        requireView().findViewById<RelativeLayout>(TheoryR.id.free_content_btn).setOnClickListener {
            presenter.onUnlockFreeContentClick()
        }

        requireView().findViewById<MarketingVideoView>(TheoryR.id.marketing_video).setOnClickListener {
            presenter.onUnlockFreeContentClick()
        }

        requireView().findViewById<BuyItem>(TheoryR.id.platinum_app_btn).apply {
            // App types other than the four listed get an empty balloon text.
            setBalloonText(when (appModule.config.appType) {
                AppType.Car,
                AppType.Moto -> getString(R.string.Platinum_price_car_moto)
                AppType.Lgv,
                AppType.Pcv -> getString(R.string.Platinum_price_lgv_pcv)
                else -> ""
            })
        }

        requireView().findViewById<BuyItem>(TheoryR.id.gold_app_btn).apply {
            setBalloonText(when (appModule.config.appType) {
                AppType.Car,
                AppType.Moto -> getString(R.string.Gold_price_car_moto)
                AppType.Lgv,
                AppType.Pcv -> getString(R.string.Gold_price_lgv_pcv)
                else -> ""
            })
        }


        requireView().findViewById<BuyItem>(TheoryR.id.platinum_app_btn).setOnClickListener {
            val context = activity!!
            val currentPackage = context.packageName
            // A package containing "moto" maps to one fixed target; otherwise every "lite" becomes
            // ".hpt", so "x.carlite" gives "x.car.hpt".
            val targetPackage = if (currentPackage.contains("moto")) {
                "com.midenia.motorcycle.hpt"
            } else {
                currentPackage.replace("lite", ".hpt")
            }
            Utils.launchMarket(context, targetPackage)
        }

        requireView().findViewById<BuyItem>(TheoryR.id.gold_app_btn).setOnClickListener {
            val context = activity!!
            val currentPackage = context.packageName
            // Removes every "lite", so "x.carlite" gives "x.car"; a package without "lite" opens
            // its own listing.
            val targetPackage = currentPackage.replace("lite", "")
            Utils.launchMarket(context, targetPackage)
        }

        requireView().findViewById<BuyItem>(TheoryR.id.silver_app_btn).setOnClickListener {
            presenter.onBuyTopicsClick()
        }

        requireView().findViewById<RelativeLayout>(TheoryR.id.restore_button).setOnClickListener {
            presenter.onRestoreClick()
        }
    }

    override fun showPurchasePrice(info: ProductInfo) {
        // The silver button's balloon switches to the price taken from the product info.
        requireView().findViewById<BuyItem>(TheoryR.id.silver_app_btn).setBalloonText(info.price)
    }

    override fun setWaitScreen(set: Boolean) {
        requireView().findViewById<LinearLayout>(TheoryR.id.screen_wait).visibility = if (set) View.VISIBLE else View.GONE
    }

    override fun startBuyIntent(intent: PendingIntent) {
        try {
            // Request code 1001 comes back in onActivityResult and is passed on to the presenter
            // unchanged.
            startIntentSenderForResult(intent.intentSender, 1001, Intent(), 0, 0, 0, null)
        } catch (e: IntentSender.SendIntentException) {
            // If the pending intent cannot be sent, the error dialog is shown and the wait screen
            // is taken down.
            showPurchaseError()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result without an intent (a cancelled purchase flow) carries nothing to process, so
        // only the wait screen is taken down.
        if (data != null) presenter.onBuyIntentResult(requestCode, resultCode, data) else setWaitScreen(false)
    }

    override fun showPurchaseError() {
        setWaitScreen(false)
        val error = getString(R.string.Failed_purchase_message)
        showMessage(error) {}
    }

    override fun showSuccessfulPurchaseMessage() {
        val message = getString(R.string.Successful_purchase_message)
        // Pressing OK tells the presenter the success message has been seen.
        showMessage(message) { presenter.onSuccessMessageWasShowed() }
    }

    override fun showSuccessRestorationMessage() {
        setWaitScreen(false)
        val message = getString(R.string.Success_restoration_message)
        showMessage(message) { presenter.onSuccessMessageWasShowed() }
    }

    override fun showFailedRestorationMessage() {
        setWaitScreen(false)
        val error = getString(R.string.Failed_restoration_message)
        showMessage(error) {}
    }

    override fun showEmptyRestorationMessage() {
        val error = getString(R.string.Restoration_empty_purchases_message)
        showMessage(error) {}
    }

    override fun showProductsWasConsumedMessage(count: Int) {
        // The count both picks the plural form and fills the message's placeholder, so a count of
        // 1 uses the singular wording.
        val message = resources.getQuantityString(R.plurals.Consume_all_products_message, count, count)
        showMessage(message)
    }

    /**
     * The default listener does nothing when OK is pressed; context!! needs the fragment to be
     * attached.
     */
    private fun showMessage(message: String, listener: () -> Unit = {}) {
        setWaitScreen(false)
        AlertDialog.Builder(context!!)
                .setMessage(message)
                .setPositiveButton(R.string.OK, MessageClickListener(listener))
                .create()
                .show()
    }
}
