/*
 * Insurance auth screen: the presenter takes Facebook or Google sign-ins with user id and e-mail,
 * or a create-account tap; the view shows progress, errors and help.
 */
package com.midenia.refactoring.presentation.insurance.auth

import com.midenia.refactoring.presentation.main.header.HeaderContract

interface AuthContract {

    interface View : HeaderContract.View {
        fun setProgressView(visible: Boolean)
        fun showError(error: String)
        fun showInsuranceHelp()
    }

    interface Presenter : HeaderContract.Presenter {
        fun onFacebookLogin(userId: String, email: String)
        fun onGoogleLogin(userId: String, email: String)
        fun onCreateAccountClick()
    }
}
