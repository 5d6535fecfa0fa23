/*
 * Handles the insurance sign-in screen's events: it sends Facebook or Google credentials to the
 * user interactor and, on either outcome, hides the progress view, then opens the quotes screen or
 * shows the error. Login subscriptions are collected in one CompositeDisposable that onDestroyView
 * clears, so results no longer reach a destroyed view. onResume shows the help dialog when
 * preferences say it has not been shown yet.
 */
package com.midenia.refactoring.presentation.insurance.auth

import com.midenia.insurance.interactor.UserInteractor
import com.midenia.refactoring.data.preferences.legacy.Preferences
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.insurance.InsuranceNavigator
import com.midenia.refactoring.presentation.insurance.auth.AuthContract.Presenter
import com.midenia.refactoring.presentation.insurance.auth.AuthContract.View
import com.midenia.refactoring.presentation.main.header.HeaderPresenter
import com.midenia.refactoring.utils.plusAssign
import io.reactivex.disposables.CompositeDisposable

class AuthPresenter(
        private val view : View,
        navigator: Navigator,
        private val insuranceNavigator: InsuranceNavigator,
        private val userInteractor: UserInteractor,
        private val preferences: Preferences) : HeaderPresenter(navigator), Presenter {

    /**
     * clear() in onDestroyView disposes the held subscriptions but leaves the container usable for
     * later logins.
     */
    private var disposable = CompositeDisposable()

    override fun onFacebookLogin(userId: String, email: String) {
        disposable += userInteractor.facebookAuth(userId, email)
                .subscribe({
                    view.setProgressView(false)
                    insuranceNavigator.showMyQuotes()
                }, {
                    view.setProgressView(false)
                    // Falls back to the throwable's toString when it has no message, so showError
                    // never receives null.
                    view.showError(it.message ?: it.toString())
                })
    }

    override fun onGoogleLogin(userId: String, email: String) {
        disposable += userInteractor.googleAuth(userId, email)
                .subscribe({
                    view.setProgressView(false)
                    insuranceNavigator.showMyQuotes()
                }, {
                    view.setProgressView(false)
                    view.showError(it.message ?: it.toString())
                })
    }

    override fun onCreateAccountClick() {
        insuranceNavigator.showRegisterFragment()
    }

    override fun onResume() {
        super.onResume()

        // The flag is set before the help is shown, so later resumes skip it once preferences
        // report it as shown.
        if (!preferences.wasInsuranceHelpShowed()) {
            preferences.insuranceHelpWasShowed()
            view.showInsuranceHelp()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable.clear()
    }

}
