/*
 * Hosts the insurer's saved-quotes page in a WebView beside the new-quote, incomplete-quote and
 * log-out buttons. The WebView lives from onCreate to onDestroy, longer than the fragment's view,
 * so it is attached to the layout's container in onViewCreated, detached in onDestroyView and
 * destroyed in onDestroy. Page events reach MyQuotesPresenter through InsuranceWebViewClient, and
 * the presenter drives the page and the screen state back through loadUrl, loadJs and the setters
 * here.
 */
package com.midenia.refactoring.presentation.insurance.myquotes

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView

import com.midenia.carlite.R
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.insurance.InsuranceNavigator
import com.midenia.refactoring.presentation.insurance.webview.InsuranceWebViewClient
import com.midenia.refactoring.presentation.insurance.webview.InsuranceWebViewListener
import com.midenia.refactoring.presentation.main.header.HeaderFragment
import com.midenia.refactoring.presentation.main.header.HeaderView
import com.midenia.refactoring.utils.createWebView
import com.midenia.theorytest.Injection

/**
 * The user's saved quotes (the insurer's retrieve page) with new-quote, resume and log-out buttons.
 */
class MyQuotesFragment : HeaderFragment<MyQuotesContract.Presenter>(), MyQuotesContract.View {

    companion object {
        fun newInstance(): MyQuotesFragment = MyQuotesFragment()
    }

    private var webView: WebView? = null

    /**
     * Runs from HeaderFragment.onCreate while the activity is attached, so getAppModule's
     * requireActivity succeeds; the activity must also implement InsuranceNavigator.
     */
    override fun createPresenter(navigator: Navigator): MyQuotesContract.Presenter = MyQuotesPresenter(
        this,
        navigator,
        Injection.provideUserInteractor(context),
        appModule.analytics,
        activity as InsuranceNavigator,
        Injection.provideLegacyPreferences(context)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // super.onCreate has created the presenter by now; the client below needs it, and it must
        // implement InsuranceWebViewListener or the cast throws.
        webView = createWebView(context)
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true
        webView?.webViewClient = InsuranceWebViewClient(presenter as InsuranceWebViewListener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_my_quotes, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<HeaderView>(R.id.header).apply {
            setTitle(getString(R.string.FINANCIALS_CO_UK))
            hideActionButton()
        }
        // addView throws IllegalStateException if the web view still has a parent, which is why
        // onDestroyView removes it first.
        view.findViewById<FrameLayout>(R.id.web_view_container).addView(webView)
        view.findViewById<View>(R.id.new_quote).setOnClickListener { presenter.onNewQuoteClick() }
        view.findViewById<View>(R.id.incomplete_quote).setOnClickListener { presenter.onIncompleteQuoteClick() }
        view.findViewById<View>(R.id.log_out).setOnClickListener { presenter.onLogOutClick() }
    }

    override fun onDestroyView() {
        // The web view outlives this view while a quote is shown on top, so it leaves its old parent.
        (webView?.parent as? ViewGroup)?.removeView(webView)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.destroy()
    }

    override fun setIncompleteQuoteButton(visible: Boolean) {
        requireView().findViewById<View>(R.id.incomplete_quote).visibility = if (visible) VISIBLE else GONE
    }

    override fun loadUrl(url: String) {
        // The comparison ignores case, so a URL that differs from the shown page only in letter
        // case does not reload it.
        if (!url.equals(webView?.url, true))
            webView?.loadUrl(url)
    }

    override fun loadJs(js: String) {
        // The script runs in the current page; its result is dropped because no callback is given.
        webView?.evaluateJavascript(js, null)
    }

    override fun setProgressView(visible: Boolean) {
        requireView().findViewById<View>(R.id.progress_view_container).visibility = if (visible) VISIBLE else GONE
        // The page is hidden while progress shows and shown again when progress ends.
        webView?.visibility = if (visible) GONE else VISIBLE
        // Ending progress also hides an earlier no-internet message, so a finished load clears it.
        if (!visible)
            requireView().findViewById<View>(R.id.error_text).visibility = GONE
    }

    override fun showNoQuotes() {
        webView?.visibility = GONE
        requireView().findViewById<View>(R.id.no_quotes).visibility = VISIBLE
    }

    override fun showReuseDetailsTip() {
        AlertDialog.Builder(context)
            .setMessage(R.string.Reuse_details_tip)
            .setPositiveButton(R.string.OK, null)
            .create()
            .show()
    }

    override fun showNoInternetError() {
        // The error appears inside the layout rather than as a dialog and stays until
        // setProgressView(false) hides it.
        requireView().findViewById<TextView>(R.id.error_text).apply {
            visibility = VISIBLE
            text = getString(R.string.No_Internet_Connection_Message)
        }
    }
}
