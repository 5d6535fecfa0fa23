/*
 * Insurance account creation: the presenter takes the submitted username, password and names, the
 * switch to an existing account and the show-password toggle; the view shows progress, errors
 * including an invalid password, and password visibility.
 */
package com.midenia.refactoring.presentation.insurance.register

import com.midenia.refactoring.presentation.main.header.HeaderContract

interface RegisterContract {

    interface View : HeaderContract.View {
        fun setProgressView(visible: Boolean)
        fun showError(error: String)
        fun showNoValidPasswordError()
        fun showNoInternetError()
        fun showPassword()
        fun hidePassword()
    }

    interface Presenter : HeaderContract.Presenter {
        fun onSubmitClick(username: String, password: String, firstName: String, lastName: String)
        fun onExistingCustomerClick()
        fun onShowPasswordChanged(checked: Boolean)
    }
}
