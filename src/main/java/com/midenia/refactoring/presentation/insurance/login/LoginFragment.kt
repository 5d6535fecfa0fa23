/*
 * Shows the insurance log-in form and hands each submit tap to LoginPresenter, which answers
 * through the view methods with progress and errors. HeaderFragment creates the presenter in
 * onCreate via createPresenter and wires the header clicks in onViewCreated, before this class
 * styles the header and sets the submit listener.
 */
package com.midenia.refactoring.presentation.insurance.login

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import com.midenia.carlite.R
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.insurance.InsuranceNavigator
import com.midenia.refactoring.presentation.main.header.HeaderFragment
import com.midenia.refactoring.presentation.main.header.HeaderView
import com.midenia.theorytest.Injection

/**
 * Sign-in of an existing account with e-mail and password.
 */
class LoginFragment : HeaderFragment<LoginContract.Presenter>(), LoginContract.View {

    companion object {
        fun newInstance(): LoginFragment = LoginFragment()
    }

    /**
     * Called from HeaderFragment.onCreate; the hosting activity must implement InsuranceNavigator
     * as well as Navigator, or these casts throw ClassCastException.
     */
    override fun createPresenter(navigator: Navigator): LoginContract.Presenter =
        LoginPresenter(this, navigator, activity as InsuranceNavigator, Injection.provideUserInteractor(context))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_insurance_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // super.onViewCreated has already wired the header clicks; here back replaces the menu
        // button, so a back tap reaches HeaderPresenter.onBackButtonClicked.
        view.findViewById<HeaderView>(R.id.header).apply {
            setTitle(getString(R.string.LOG_IN))
            setTextColor(R.color.toolbar_title_day)
            hideActionButton()
            showBackButton()
        }
        // Both fields are read at tap time and untrimmed, so empty input reaches the presenter as
        // empty strings.
        view.findViewById<View>(R.id.submit).setOnClickListener {
            presenter.onSubmitClick(
                view.findViewById<EditText>(R.id.email).text.toString(),
                view.findViewById<EditText>(R.id.password).text.toString()
            )
        }
    }

    override fun setProgressView(visible: Boolean) {
        requireView().findViewById<View>(R.id.progress_view_container).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showError(error: String) {
        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
    }

    override fun showNoInternetError() {
        AlertDialog.Builder(context)
            .setMessage(R.string.Please_check_your_internet_connection)
            .setPositiveButton(R.string.OK, null)
            .create()
            .show()
    }
}
