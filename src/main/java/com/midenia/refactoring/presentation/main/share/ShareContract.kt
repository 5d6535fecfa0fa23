/*
 * Pairs a view and a presenter for the share screen, each extending its header counterpart, so one
 * implementation also answers the header's calls.
 */
package com.midenia.refactoring.presentation.main.share

import android.net.Uri
import com.midenia.refactoring.presentation.main.header.HeaderContract

/**
 * Unlock for free: Facebook share, referral link and the insurance-quote button.
 */
interface ShareContract {
    interface View : HeaderContract.View {
        fun showInsuranceQuoteButton()
        fun setProgressBar(visible: Boolean)
        fun showError(error: String)
        fun shareUrl(url: Uri)
    }

    interface Presenter : HeaderContract.Presenter {
        fun onShareLink()
        fun onInsuranceButtonClick()
        fun onShareDynamicLinkClick()
    }
}
