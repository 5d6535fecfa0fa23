/*
 * Runs one quote web flow and reads and writes the QuoteViewModel it shares with QuoteFragment.
 * onResume loads the model's URL. Each navigation passes through handleUrl both at page start and
 * in shouldOverrideUrlLoading. handleUrl sends tel links to an external app, goes back when the
 * flow leaves the insurance site before completion, and logs a purchase choice when it leaves
 * after completion. onPageFinished stores the URL and the completion flag so a recreated fragment
 * resumes there, and onError schedules a reload that onPause cancels.
 */
package com.midenia.refactoring.presentation.insurance.quote

import com.midenia.insurance.data.InsuranceRepo
import com.midenia.insurance.interactor.UserInteractor
import com.midenia.refactoring.data.analytics.Analytics
import com.midenia.refactoring.data.analytics.QuotePurchaseSelected
import com.midenia.refactoring.data.analytics.QuoteTimeout
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.insurance.webview.InsuranceWebViewListener
import com.midenia.refactoring.presentation.main.header.HeaderPresenter

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class QuotePresenter(val view: QuoteContract.View,
                     navigator: Navigator,
                     val viewModel: QuoteContract.ViewModel,
                     val userInteractor: UserInteractor,
                     val analytics: Analytics
)
    : HeaderPresenter(navigator), QuoteContract.Presenter, InsuranceWebViewListener {

    /**
     * Handle of the pending retry reload; null until the first error.
     */
    private var disposable: Disposable? = null
    private val retryDelay = 5L

    override fun onResume() {
        // The view skips this when it already shows the URL, so resuming after rotation does not
        // restart the page.
        view.loadUrl(viewModel.url)
    }

    override fun onPause() {
        disposable?.dispose()
    }

    override fun onPageStarted(url: String) {
        view.setProgressView(true)
        // The result is ignored because loading has already started; only the side effects count,
        // such as going back on a non-insurance URL.
        handleUrl(url)
    }
    override fun shouldOverrideUrlLoading(url: String): Boolean {
        return handleUrl(url)
    }

    // Returns true when the URL is handled here instead of being loaded by the web view.
    private fun handleUrl(url: String): Boolean {
        return when {
            // Any URL starting with "tel", such as "tel:123", opens outside the web view.
            url.startsWith("tel") -> {
                view.openUrlInExternalBrowser(url)
                true
            }
            // Leaving the insurance pages before completion is logged as a timeout and closes the
            // screen.
            !userInteractor.isInsuranceUrl(url) && !viewModel.isCompleteQuote -> {
                analytics.logEvent(QuoteTimeout)
                navigator.back()
                true
            }
            else -> {
                // Leaving after completion is the purchase step and still loads here; insurance
                // URLs load too.
                if (!userInteractor.isInsuranceUrl(url) && viewModel.isCompleteQuote)
                    analytics.logEvent(QuotePurchaseSelected)
                false
            }
        }
    }

    override fun onPageFinished(url: String, success: Boolean) {
        view.loadJs(InsuranceRepo.hideLogoCommand)
        view.loadJs(InsuranceRepo.hideFooterCommand)
        viewModel.url = url
        // The flag never resets: once any finished page is complete it stays true, and handleUrl
        // stops treating exits as timeouts.
        viewModel.isCompleteQuote = viewModel.isCompleteQuote || userInteractor.isCompleteQuote(url)
        userInteractor.onQuoteUrlOpened(url, viewModel.isCompleteQuote)
        view.setProgressView(!success)
    }

    override fun onError(error: String, url: String) {
        view.setProgressView(true)
        view.showNoInternetError()
        // Reloads the failed URL after 5 s on the main thread. onPause cancels it through this
        // handle; a retry still pending is cancelled first, so only the latest is kept.
        disposable?.dispose()
        disposable = Completable.complete()
                .delay(retryDelay, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { view.loadUrl(url) }
    }
}
