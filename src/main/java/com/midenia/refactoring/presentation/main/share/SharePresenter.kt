/*
 * Presenter for the share screen built on HeaderPresenter. It offers an insurance-quote button on
 * resume and routes that button by login state. It also fetches a referral dynamic link off the
 * main thread and passes either the URL or the error to the view. A presenter-owned MainScope runs
 * the fetch and is cancelled in onDestroy.
 */
package com.midenia.refactoring.presentation.main.share

import arrow.core.Either
import com.midenia.insurance.interactor.UserInteractor
import com.midenia.refactoring.data.config.Config
import com.midenia.refactoring.data.referral.ReferralService
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.insurance.InsuranceNavigator
import com.midenia.refactoring.presentation.main.header.HeaderPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SharePresenter(
        val view: ShareContract.View,
        navigator: Navigator,
        private val userInteractor: UserInteractor,
        private val insuranceNavigator: InsuranceNavigator,
        private val referralService: ReferralService,
        val config: Config
) : HeaderPresenter(navigator), ShareContract.Presenter {

    /**
     * Lives as long as the presenter, and cancelling it in onDestroy cancels a link fetch still in
     * flight.
     */
    private val scope = MainScope()

    override fun onResume() {
        super.onResume()
        // The button is shown only when the config flag is on and no first quote exists.
        if (config.canUnlockTopicByInsuranceQuote && !userInteractor.wasFirstQuoteMade()) {
            view.showInsuranceQuoteButton()
        }
    }

    override fun onShareLink() {
        navigator.restartApp()
    }

    override fun onInsuranceButtonClick() {
        if (userInteractor.isLoggedIn()) {
            insuranceNavigator.showMyQuotes()
        } else {
            insuranceNavigator.showAuthFragment()
        }
    }

    override fun onShareDynamicLinkClick() {
        view.setProgressBar(true)
        // The referral call runs on IO, and view updates switch back to Main.
        scope.launch(Dispatchers.IO) {
            val result = referralService.makeDynamicLink()
            withContext(Dispatchers.Main) {
                // The progress bar is cleared before branching, so both outcomes hide it.
                view.setProgressBar(false)
                // Right carries the URL to share, and Left carries the error for showError.
                when (result) {
                    is Either.Right -> view.shareUrl(result.b)
                    is Either.Left -> view.showError(result.a)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }
}
