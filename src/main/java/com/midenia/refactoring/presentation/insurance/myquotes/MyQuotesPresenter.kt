/*
 * Drives a web view that lists the user's saved insurance quotes and decides which loads stay in
 * it and which become moves to the quote, results, auth or no-quotes screens. On resume it sets up
 * the incomplete-quote button, loads the quotes URL and may show the reuse-details tip. The web
 * view client calls onPageStarted, shouldOverrideUrlLoading, onPageFinished and onError, which
 * switch the progress view, inject page scripts and schedule a delayed reload after a failure. The
 * one disposable is shared by onError, which sets it, and onPause, which cancels it.
 */
package com.midenia.refactoring.presentation.insurance.myquotes

import com.midenia.insurance.data.InsuranceRepo
import com.midenia.insurance.interactor.UserInteractor
import com.midenia.refactoring.data.analytics.Analytics
import com.midenia.refactoring.data.analytics.QuoteRestored
import com.midenia.refactoring.data.analytics.QuoteStarted
import com.midenia.refactoring.data.preferences.legacy.Preferences
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.insurance.InsuranceNavigator
import com.midenia.refactoring.presentation.insurance.webview.InsuranceWebViewListener
import com.midenia.refactoring.presentation.main.header.HeaderPresenter

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class MyQuotesPresenter(val view: MyQuotesContract.View,
                        navigator: Navigator,
                        val userInteractor: UserInteractor,
                        val analytics: Analytics,
                        val insuranceNavigator: InsuranceNavigator,
                        val preferences: Preferences
)
    : HeaderPresenter(navigator), MyQuotesContract.Presenter, InsuranceWebViewListener {

    /**
     * Handle of the pending retry reload; stays null until the first error.
     */
    private var disposable: Disposable? = null
    /**
     * Seconds to wait before reloading, read as TimeUnit.SECONDS in onError.
     */
    private val retryDelay = 5L

    override fun onResume() {
        super.onResume()
        view.setIncompleteQuoteButton(userInteractor.hasIncompleteQuote())
        view.loadUrl(userInteractor.retrieveQuotesUrl())
        // The tip needs a first quote and an unset preference; the preference is marked before the
        // tip shows, so later resumes skip it.
        if (userInteractor.wasFirstQuoteMade() && !preferences.wasReuseDetailsTipShowed()) {
            preferences.reuseDetailsWasShowed()
            view.showReuseDetailsTip()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops a pending retry so no reload reaches the view while paused.
        disposable?.dispose()
    }

    override fun onIncompleteQuoteClick() {
        analytics.logEvent(QuoteRestored)
        insuranceNavigator.showIncompleteQuote()
    }

    override fun onNewQuoteClick() {
        analytics.logEvent(QuoteStarted)
        insuranceNavigator.showNewQuote()
    }

    override fun onLogOutClick() {
        userInteractor.logout()
        insuranceNavigator.showAuthFragment()
    }

    override fun onPageStarted(url: String) {
        view.setProgressView(true)
    }

    /**
     * False lets the web view load the URL itself and true consumes it. Branch order matters: a
     * URL that is both a retrieve URL and an insurance URL stays in this web view because the
     * first branch wins. Insurance URLs go to the results screen when the quote is complete and to
     * the quote screen otherwise. The close URL switches to the no-quotes state, and any other URL
     * is dropped without loading.
     */
    override fun shouldOverrideUrlLoading(url: String): Boolean {
        return when {
            userInteractor.isRetrieveUrl(url) -> false
            userInteractor.isInsuranceUrl(url) -> {
                if (userInteractor.isCompleteQuote(url))
                    insuranceNavigator.showResults(url)
                else
                    insuranceNavigator.showQuote(url)
                true
            }
            url == InsuranceRepo.closeWebViewUrl -> {
                view.showNoQuotes()
                true
            }
            else -> true
        }
    }

    /**
     * Scripts are injected after every finished load, failed or not; a failed load keeps the
     * progress view shown, so the error and retry state stay visible.
     */
    override fun onPageFinished(url: String, success: Boolean) {
        view.loadJs(InsuranceRepo.hideHeaderCommand)
        view.loadJs(InsuranceRepo.hideFooterCommand)
        view.loadJs(InsuranceRepo.checkQuotesExistCommand)
        view.setProgressView(!success)
    }

    override fun onError(error: String, url: String) {
        view.setProgressView(true)
        view.showNoInternetError()
        // Reloads the failed URL after retryDelay (5 s) on the main thread. The handle is kept so
        // onPause can cancel it; a retry still pending is cancelled first, so only the latest is
        // kept.
        disposable?.dispose()
        disposable = Completable.complete()
                .delay(retryDelay, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { view.loadUrl(url) }
    }
}
