/*
 * Shows a screen where the user can unlock content by sharing a link through the Facebook share
 * dialog or by inviting friends with a referral link, and it also offers an insurance quote
 * button. onViewCreated sets the header, texts and option visibility from the app config and
 * access service, wires the click listeners and registers the share callback. A successful share
 * records the unlock on the AccessManager and then notifies the presenter. The referral and
 * insurance buttons only forward to the presenter, which replies through shareUrl,
 * showInsuranceQuoteButton, setProgressBar and showError. Share results reach the callback only
 * because onActivityResult passes them to the CallbackManager created in onViewCreated.
 */
package com.midenia.refactoring.presentation.main.share

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.app.ShareCompat

import com.midenia.carlite.R
import com.midenia.refactoring.data.analytics.ReferralInvitePressed
import com.midenia.refactoring.data.analytics.ShareOnFacebookPressed
import com.midenia.refactoring.data.config.AppType
import com.midenia.refactoring.data.config.TheoryType
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.insurance.InsuranceNavigator
import com.midenia.refactoring.presentation.main.header.HeaderFragment
import com.midenia.refactoring.presentation.main.header.HeaderView
import com.midenia.theorytest.Injection
import com.midenia.theorytest.R as TheoryR
import com.midenia.theorytest.app.AccessManager
import com.midenia.theorytest.ui.views.CustomTextView
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

class ShareFragment : HeaderFragment<ShareContract.Presenter>(), ShareContract.View {

    /**
     * Created in onViewCreated and null before that, so onActivityResult ignores any result that
     * arrives earlier.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Taken from the app module in onViewCreated. The unlock helpers use safe calls, so while this
     * is unset the unlock is skipped but the presenter is still notified.
     */
    private var accessManager: AccessManager? = null

    /**
     * The hosting activity must implement InsuranceNavigator, or this cast throws
     * ClassCastException when the presenter is built.
     */
    override fun createPresenter(navigator: Navigator): ShareContract.Presenter = SharePresenter(
            this,
            navigator,
            Injection.provideUserInteractor(this.context),
            activity as InsuranceNavigator,
            getAppModule().referralService,
            getAppModule().config
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the application ID in onCreate, which runs before onViewCreated constructs the
        // ShareDialog.
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.share_to_unlock_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Trial builds use the title that mentions videos; every other theory type gets the
        // topics-only title.
        val theoryType = appModule.config.theoryType
        requireView().findViewById<HeaderView>(TheoryR.id.header).apply {
            setTitle(getString(
                    when (theoryType) {
                        TheoryType.Trial -> R.string.Unlock_extra_topics_and_videos
                        else -> R.string.Unlock_extra_topics
                    }
            ))
            hideActionButton()
            // Arguments must be present, as newInstance guarantees; a fragment created without
            // them throws here. The back button appears only when the stored flag is true.
            if ((arguments ?: throw NullPointerException()).getBoolean(withBackKey))
                showBackButton()
        }

        callbackManager = CallbackManager.Factory.create()
        val shareDialog = ShareDialog(this)

        accessManager = getAppModule().accessManager

        // The same flag chooses both the share text below and which unlock the share callback
        // performs.
        val isHpt = appModule.config.appType == AppType.Hpt

        if (isHpt)
            requireView().findViewById<CustomTextView>(TheoryR.id.share_text).setText(R.string.SharingTextForHptLite)
        else {
            // The count picks the plural form and also fills its placeholder, so a count of 3
            // selects the form for 3 with 3 inserted.
            val unlockedTopics = appModule.config.numberOfTopicsToUnlockBySharing
            requireView().findViewById<CustomTextView>(TheoryR.id.share_text).text =
                    resources.getQuantityString(R.plurals.SharingText, unlockedTopics, unlockedTopics)
        }

        // There is no false branch: when neither topic sharing nor video unlocking is available,
        // the text and button keep whatever visibility the layout gives them.
        when (appModule.accessService.isShareOptionForTopicsAvailable() ||
                appModule.config.canUnlockVideosBySharing) {
            true -> {
                requireView().findViewById<CustomTextView>(TheoryR.id.share_text).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(TheoryR.id.share_button).visibility = View.VISIBLE
            }
        }

        // A successful Facebook share unlocks videos for HPT and an extra topic otherwise
        shareDialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result?> {
            override fun onSuccess(result: Sharer.Result?) {
                when (isHpt) {
                    true -> unlockVideosBySharing()
                    else -> unlockTopicBySharing()
                }
            }

            // Cancel and error are both ignored, so nothing is unlocked and no message is shown.
            override fun onCancel() {}
            override fun onError(error: FacebookException?) {}
        })

        requireView().findViewById<RelativeLayout>(TheoryR.id.share_button).setOnClickListener {
            appModule.analytics.logEvent(ShareOnFacebookPressed)
            // When the dialog cannot show link content, a click only logs the analytics event.
            if (ShareDialog.canShow(ShareLinkContent::class.java))
                shareDialog.show(createShareLink())
        }

        // Because this when is used as an expression, it must cover every AppType, so adding a
        // type needs a branch here; Carribean and HighwayCode get empty text.
        requireView().findViewById<CustomTextView>(TheoryR.id.invite_text).text = when (appModule.config.appType) {
            AppType.Hpt -> resources.getString(R.string.referral_description_video)
            AppType.Adi -> resources.getString(R.string.referral_description_topic_adi)
            AppType.Car -> resources.getString(R.string.referral_description_car)
            AppType.Cbr -> resources.getString(R.string.referral_description_topic)
            AppType.Moto, AppType.Lgv, AppType.Pcv -> resources.getString(R.string.referral_description_topic_video)
            AppType.Carribean, AppType.HighwayCode -> ""

        }

        requireView().findViewById<RelativeLayout>(TheoryR.id.invite_friends_button).setOnClickListener {
            appModule.analytics.logEvent(ReferralInvitePressed)
            presenter.onShareDynamicLinkClick()
        }

        // As with sharing, the invite views are only ever made visible here and are never hidden
        // by this code.
        if (getAppModule().accessService.isReferralOptionAvailable()) {
            requireView().findViewById<CustomTextView>(TheoryR.id.invite_text).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(TheoryR.id.invite_friends_button).visibility = View.VISIBLE
        }

        requireView().findViewById<RelativeLayout>(TheoryR.id.insurance_quote_button).setOnClickListener {
            presenter.onInsuranceButtonClick()
        }

    }

    override fun onResume() {
        super.onResume()
        // The presenter gets onResume on every resume, not just the first.
        presenter.onResume()
    }

    override fun showInsuranceQuoteButton() {
        requireView().findViewById<RelativeLayout>(TheoryR.id.insurance_quote_button).visibility = View.VISIBLE
        requireView().findViewById<CustomTextView>(TheoryR.id.insurance_quote_text).visibility = View.VISIBLE
    }

    override fun setProgressBar(visible: Boolean) {
        requireView().findViewById<RelativeLayout>(TheoryR.id.progress_view_container).visibility =
                if (visible) View.VISIBLE else View.GONE
    }

    override fun showError(error: String) {
        // Uses the SDK's application context instead of the fragment's own context.
        Toast.makeText(FacebookSdk.getApplicationContext(), error, Toast.LENGTH_SHORT).show()
    }

    override fun shareUrl(url: Uri) {
        // Opens the system chooser with plain text built from the Invite_Text string and the given
        // URL.
        ShareCompat.IntentBuilder.from(requireActivity())
                .setType("text/plain")
                .setChooserTitle(R.string.ShareDialogTitle)
                .setText(getString(R.string.Invite_Text, url.toString()))
                .startChooser()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding, the FacebookCallback registered in onViewCreated would never
        // receive share results.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * HPT always shares one fixed store link; every other app type is routed through
     * createLinkForTheoryTest.
     */
    private fun createShareLink() =
            when (appModule.config.appType) {
                AppType.Hpt -> createLinkForHpt()
                else -> createLinkForTheoryTest()
            }

    /**
     * Car and Cbr share fixed promo URLs. Other types share a store link built from this app's
     * package name, and a missing context inserts the text "null" into that link.
     */
    private fun createLinkForTheoryTest() = ShareLinkContent.Builder().setContentUrl(
            Uri.parse(
                    when (appModule.config.appType) {
                        AppType.Car -> "http://promo-one.example/app-home/"
                        AppType.Cbr -> "https://promo-two.example/top-app-nl/"
                        else -> "https://play.google.com/store/apps/details?id=${context?.applicationContext?.packageName}"
                    }
            )

    ).build()

    private fun createLinkForHpt() = ShareLinkContent.Builder().setContentUrl(
            Uri.parse("https://play.google.com/store/apps/details?id=com.deepriver.videolite")
    ).build()

    /**
     * Records the unlock before notifying the presenter, so the presenter sees the updated access
     * state.
     */
    private fun unlockTopicBySharing() {
        accessManager?.extraTopicWasUnlockedBySharing()
        presenter.onShareLink()
    }

    private fun unlockVideosBySharing() {
        accessManager?.extraVideosWereUnlockedBySharing()
        presenter.onShareLink()
    }

    companion object {

        /**
         * Key for the back-button flag that onViewCreated reads.
         */
        const val withBackKey = "withBackKey"

        /**
         * The default of false means the header shows no back button.
         */
        fun newInstance(withBackKey: Boolean = false): ShareFragment {
            val fragment = ShareFragment()
            fragment.arguments = Bundle().apply {
                putBoolean(ShareFragment.withBackKey, withBackKey)
            }
            return fragment
        }
    }
}
