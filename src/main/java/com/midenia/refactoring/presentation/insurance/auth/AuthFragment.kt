/*
 * Shows the insurance sign-in screen and turns a Facebook sign-in, a Google sign-in or a tap on
 * create account into calls on the presenter. Each sign-in button checks the network, logs an
 * analytics event and starts the provider's flow. Results come back through onActivityResult,
 * which hands them to the Facebook callback manager and, for the Google request code, to
 * handleGoogleSignInResult. Both provider paths end by passing a user id and email to the
 * presenter, which then drives progress, errors and navigation through this fragment's View
 * methods. The Facebook callback and the Google client are set up in onViewCreated before the
 * button listeners that use them.
 */
package com.midenia.refactoring.presentation.insurance.auth

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import com.midenia.carlite.R
import com.midenia.carlite.R.layout
import com.midenia.carlite.R.string
import com.midenia.refactoring.data.analytics.EmailLoginButton
import com.midenia.refactoring.data.analytics.FbLoginButton
import com.midenia.refactoring.data.analytics.GoogleLoginButton
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.insurance.InsuranceNavigator
import com.midenia.refactoring.presentation.insurance.auth.AuthContract.Presenter
import com.midenia.refactoring.presentation.insurance.auth.AuthContract.View
import com.midenia.refactoring.presentation.main.header.HeaderFragment
import com.midenia.refactoring.presentation.main.header.HeaderView
import com.midenia.theorytest.Injection
import com.midenia.theorytest.R.id
import com.midenia.theorytest.ui.dialogs.HelpDialogFragment
import com.midenia.theorytest.ui.views.CustomButton
import com.midenia.theorytest.utils.AndroidUtils
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.api.GoogleApiClient
import org.json.JSONException
import java.util.Arrays

class AuthFragment : HeaderFragment<Presenter>(), View {

    /**
     * Created in onViewCreated and registered with LoginManager; onActivityResult forwards results
     * to it so the Facebook callback can fire, and it stays null until the view is created, hence
     * the safe call there.
     */
    private var callbackManager: CallbackManager? = null
    private var googleApiClient: GoogleApiClient? = null
    /**
     * Request code for the Google sign-in activity; onActivityResult compares against it to pick
     * out Google results.
     */
    private val RC_SIGN_IN = 9001

    companion object {
        fun newInstance(): AuthFragment =
                AuthFragment()

    }

    /**
     * The hosting activity is cast to InsuranceNavigator, so the fragment must be hosted by an
     * activity implementing it or the cast throws ClassCastException.
     */
    override fun createPresenter(navigator: Navigator): Presenter =
            AuthPresenter(
                    this,
                    navigator,
                    activity as InsuranceNavigator,
                    Injection.provideUserInteractor(context),
                    Injection.provideLegacyPreferences(context)
            )


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the Facebook application id from resources before onViewCreated registers the login
        // callback and before any login can start.
        FacebookSdk.setApplicationId(getString(R.string.financials_facebook_app_id))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        return inflater.inflate(layout.fragment_insurance_auth, container, false)
    }

    /**
     * Stops auto-management and disconnects the Google client; onViewCreated builds a new client
     * each time the view is created.
     */
    override fun onPause() {
        super.onPause()
        if (googleApiClient != null) {
            googleApiClient!!.stopAutoManage(activity!!)
        }
        if (googleApiClient != null) {
            googleApiClient!!.disconnect()
        }
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val header: HeaderView = requireView().findViewById(R.id.header)
        header.setTitle(getString(R.string.FINANCIALS_CO_UK))

        val createAccountButton: CustomButton = requireView().findViewById(R.id.create_account)
        createAccountButton.setOnClickListener {
            getAppModule().analytics.logEvent(EmailLoginButton)
            presenter.onCreateAccountClick()
        }

        callbackManager = CallbackManager.Factory.create()

        // Only success does anything: it asks the Graph API for the user's email and, when that
        // request returns, passes the Facebook user id and email to the presenter; cancel and
        // error make no call.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult?) {
                val request = GraphRequest.newMeRequest(loginResult?.accessToken) { obj, response ->
                    try {
                        // If the returned object has no email field, getString throws
                        // JSONException and the presenter is not called.
                        val email = obj.getString("email")
                        presenter.onFacebookLogin(loginResult?.accessToken!!.userId, email)
                    } catch (e: JSONException) {
                    }
                }
                // Restricts the Graph response to the email field, the only one read in the
                // callback above.
                val parameters = Bundle()
                parameters.putString("fields", "email")
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {}

            override fun onError(error: FacebookException) {}
        })
        val facebookAuth: CustomButton = requireView().findViewById(R.id.facebook_auth)
        facebookAuth.setOnClickListener { fbSignIn() }


        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        // enableAutoManage ties the client's connection to the activity's lifecycle, and the
        // client is registered with the sign-in API configured above to request the email.
        googleApiClient = GoogleApiClient.Builder(context!!)
                .enableAutoManage(activity!!, GoogleApiClient.OnConnectionFailedListener {
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()

        val googleAuth: CustomButton = requireView().findViewById(R.id.google_auth)
        googleAuth.setOnClickListener { googleSignIn() }
    }

    /**
     * Without a network it only shows the dialog; otherwise it logs the event and asks
     * LoginManager for the email read permission, whose result arrives through onActivityResult
     * and the callback registered in onViewCreated.
     */
    private fun fbSignIn() {
        if (!AndroidUtils.isNetworkAvailable(context)) {
            showNoInternetError()
        } else {
            getAppModule().analytics.logEvent(FbLoginButton)
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"))
        }
    }

    /**
     * Same network check as fbSignIn; the sign-in intent is started with RC_SIGN_IN so
     * onActivityResult can route its result.
     */
    private fun googleSignIn() {
        if (!AndroidUtils.isNetworkAvailable(context)) {
            showNoInternetError()
        } else {
            getAppModule().analytics.logEvent(GoogleLoginButton)
            val signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient)
            startActivityForResult(signInIntent, RC_SIGN_IN)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed to the Facebook callback manager; the Google result is parsed
        // only when the request code equals RC_SIGN_IN.
        callbackManager?.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_SIGN_IN) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            handleGoogleSignInResult(result)
        }
    }

    private fun handleGoogleSignInResult(result: GoogleSignInResult) {
        // On success the account id and email go to the presenter, with !! asserting both are
        // present; on failure an alert shows the result's string form.
        if (result.isSuccess) {
            val acct = result.signInAccount
            presenter.onGoogleLogin(acct!!.id!!, acct.email!!)
        } else {
            AlertDialog.Builder(context)
                    .setMessage("Error = " + result.toString())
                    .create()
                    .show()
        }
    }

    /**
     * The presenter hides this view when a login call finishes, whether it succeeded or failed.
     */
    override fun setProgressView(visible: Boolean) {
        val progress: LinearLayout = requireView().findViewById(R.id.progress_view)
        progress.visibility = if (visible) VISIBLE else GONE
    }

    override fun showError(error: String) {
        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
    }

    /**
     * The header's action button opens the same help that the presenter shows automatically on the
     * first resume.
     */
    override fun onActionButtonClicked() {
        showInsuranceHelp()
    }

    override fun showInsuranceHelp() {
        HelpDialogFragment.show(
                context!!,
                childFragmentManager,
                resources.getStringArray(R.array.Insurance_Help),
                resources.getStringArray(R.array.Insurance_Help),
                resources.getStringArray(R.array.Insurance_Titles)
        )
    }

    /**
     * Shown by both sign-in buttons instead of starting a flow when AndroidUtils reports no
     * network.
     */
    fun showNoInternetError() {
        AlertDialog.Builder(context)
                .setMessage(string.Please_check_your_internet_connection)
                .setPositiveButton(string.OK, null)
                .create()
                .show()
    }
}
