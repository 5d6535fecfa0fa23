/*
 * Shows the registration screen and forwards its input to a RegisterPresenter, which calls back
 * into the view methods to toggle progress, errors and password visibility. The presenter is built
 * from the host activity, which must implement InsuranceNavigator, and a user interactor from
 * Injection. Listeners are wired in onViewCreated, once the synthetic view references exist.
 */
package com.midenia.refactoring.presentation.insurance.register

import android.app.AlertDialog
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.midenia.carlite.R
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.insurance.InsuranceNavigator
import com.midenia.refactoring.presentation.main.header.HeaderFragment
import com.midenia.theorytest.Injection

import kotlinx.android.synthetic.main.fragment_register.*

class RegisterFragment :
    HeaderFragment<RegisterContract.Presenter>(),
    RegisterContract.View {

    companion object {

        fun newInstance(): RegisterFragment {
            return RegisterFragment()
        }
    }

    override fun createPresenter(navigator: Navigator): RegisterContract.Presenter {
        // Throws ClassCastException if the hosting activity does not implement InsuranceNavigator.
        val insuranceNavigator = activity as InsuranceNavigator
        val userInteractor = Injection.provideUserInteractor(context)
        return RegisterPresenter(this, navigator, insuranceNavigator, userInteractor)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        header.setTitle(getString(R.string.REGISTRATION))
        header.setTextColor(R.color.toolbar_title_day)
        header.hideActionButton()
        header.showBackButton()

        submit.setOnClickListener {
            // First and last name are sent as empty strings; only email and password come from the
            // form.
            presenter.onSubmitClick(
                email.text.toString(),
                password.text.toString(),
                "",
                ""
            )
        }

        existing_customer.setOnClickListener {
            presenter.onExistingCustomerClick()
        }

        // The presenter decides which input type applies and calls back showPassword or
        // hidePassword.
        show_password.setOnCheckedChangeListener { _, isChecked ->
            presenter.onShowPasswordChanged(isChecked)
        }
    }

    override fun setProgressView(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden progress container takes no layout space.
        progress_view_container.visibility =
            if (visible) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    override fun showError(error: String) {
        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
    }

    override fun showNoValidPasswordError() {
        Toast.makeText(context, R.string.No_valid_password_error, Toast.LENGTH_LONG).show()
    }

    override fun showNoInternetError() {
        // Modal dialog whose single OK button only dismisses it.
        AlertDialog.Builder(context)
            .setMessage(R.string.Please_check_your_internet_connection)
            .setPositiveButton(R.string.OK, null)
            .create()
            .show()
    }

    override fun showPassword() {
        // Both variants keep TYPE_CLASS_TEXT; only the variation flag differs between showing and
        // masking.
        password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
    }

    override fun hidePassword() {
        password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }
}
