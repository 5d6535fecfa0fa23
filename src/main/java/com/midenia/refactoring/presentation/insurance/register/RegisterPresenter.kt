/*
 * Validates the password locally, then runs the interactor's register call and routes its outcome
 * to the view and navigator. Each subscription is held in a CompositeDisposable cleared in
 * onDestroyView, so results arriving after the view is gone are not delivered.
 */
package com.midenia.refactoring.presentation.insurance.register

import com.midenia.insurance.data.UserRepository
import com.midenia.insurance.interactor.UserInteractor
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.insurance.InsuranceNavigator
import com.midenia.refactoring.presentation.main.header.HeaderPresenter
import com.midenia.refactoring.utils.plusAssign

import io.reactivex.disposables.CompositeDisposable

class RegisterPresenter(
    val view: RegisterContract.View,
    navigator: Navigator,
    val insuranceNavigator: InsuranceNavigator,
    val userInteractor: UserInteractor
) :
    HeaderPresenter(navigator),
    RegisterContract.Presenter {

    private var disposable = CompositeDisposable()

    override fun onSubmitClick(username: String, password: String, firstName: String, lastName: String) {
        // An invalid password never reaches the register call and shows no progress view.
        if (!userInteractor.isValidPassword(password)) {
            view.showNoValidPasswordError()
        } else {
            view.setProgressView(true)
            disposable += userInteractor.register(username, password, firstName, lastName)
                .subscribe({
                    view.setProgressView(false)
                    insuranceNavigator.showMyQuotes()
                }, {
                    view.setProgressView(false)
                    if (it is UserRepository.RegisterException) {
                        view.showError(it.message!!)
                    } else {
                        view.showNoInternetError()
                    }
                })
        }
    }

    override fun onExistingCustomerClick() {
        insuranceNavigator.showLoginFragment()
    }

    override fun onShowPasswordChanged(checked: Boolean) {
        if (checked) {
            view.showPassword()
        } else {
            view.hidePassword()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the subscriptions but keeps the container usable, so a recreated view can
        // subscribe again.
        disposable.clear()
    }
}
