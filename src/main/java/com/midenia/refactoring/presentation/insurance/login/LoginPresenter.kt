/*
 * Runs the insurance sign-in for LoginFragment: a submit shows progress and calls
 * UserInteractor.auth, then opens the saved quotes on success or shows an error. A pending request
 * is cancelled when the fragment's view is destroyed.
 */
package com.midenia.refactoring.presentation.insurance.login

import com.midenia.insurance.data.UserRepository
import com.midenia.insurance.interactor.UserInteractor
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.insurance.InsuranceNavigator
import com.midenia.refactoring.presentation.main.header.HeaderPresenter
import com.midenia.refactoring.utils.plusAssign

import io.reactivex.disposables.CompositeDisposable

class LoginPresenter(
    val view: LoginContract.View,
    navigator: Navigator,
    val insuranceNavigator: InsuranceNavigator,
    val userInteractor: UserInteractor
) :
    HeaderPresenter(navigator),
    LoginContract.Presenter {

    private var disposable = CompositeDisposable()

    override fun onSubmitClick(email: String, password: String) {
        // Progress is hidden again in both callbacks, so it clears whether the sign-in succeeds or
        // fails.
        view.setProgressView(true)
        disposable += userInteractor.auth(email, password)
            .subscribe({
                view.setProgressView(false)
                insuranceNavigator.showMyQuotes()
            }, {
                view.setProgressView(false)
                // The server's refusal carries its message; anything else is a connectivity problem.
                if (it is UserRepository.AuthException) {
                    view.showError(it.message!!)
                } else {
                    view.showNoInternetError()
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear(), unlike dispose(), leaves the composite usable, so a submit after the view is
        // recreated still subscribes.
        disposable.clear()
    }
}
