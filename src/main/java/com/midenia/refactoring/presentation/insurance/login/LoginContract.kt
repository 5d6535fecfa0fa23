/*
 * E-mail and password sign-in: the presenter takes the submitted fields; the view shows progress,
 * a server error message or a no-internet error.
 */
package com.midenia.refactoring.presentation.insurance.login

import com.midenia.refactoring.presentation.main.header.HeaderContract

interface LoginContract {

    interface View : HeaderContract.View {
        fun setProgressView(visible: Boolean)
        fun showError(error: String)
        fun showNoInternetError()
    }

    interface Presenter : HeaderContract.Presenter {
        fun onSubmitClick(email: String, password: String)
    }
}
