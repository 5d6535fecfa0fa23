/*
 * Hosts one retained WebView for a single insurance quote flow and acts as the view for
 * QuotePresenter. The factory methods store a new-quote flag, a URL, or a URL plus a show-results
 * flag in the arguments, and createPresenter reads them into a QuoteViewModel that the presenter
 * also holds. onCreate restores the last URL and completion flag, then builds the web view with a
 * client that forwards page events to the presenter. onViewCreated moves that same web view into
 * each new layout. retainInstance and onSaveInstanceState carry the URL, the flag and the web view
 * across recreation.
 */
package com.midenia.refactoring.presentation.insurance.quote

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.midenia.carlite.R
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.insurance.webview.InsuranceWebViewClient
import com.midenia.refactoring.presentation.insurance.webview.InsuranceWebViewListener
import com.midenia.refactoring.presentation.main.header.HeaderFragment
import com.midenia.refactoring.presentation.main.header.HeaderView
import com.midenia.refactoring.utils.createWebView
import com.midenia.theorytest.Injection
import com.midenia.theorytest.ui.views.CustomTextView
import com.midenia.theorytest.R as TheoryTestR

class QuoteFragment : HeaderFragment<QuoteContract.Presenter>(), QuoteContract.View {

    companion object {
        var NEW_QUOTE = "showNewQuote"
        val URL = "url"
        val SHOW_RESULTS = "showResults"
        val IS_COMPLETE_QUOTE = "isCompleteQuote"

        /**
         * Only the new-quote flag is stored, so createPresenter reads a null URL.
         */
        fun newInstance(newQuote: Boolean) : QuoteFragment {
            val fragment = QuoteFragment()
            val bundle = Bundle()
            bundle.putBoolean(NEW_QUOTE, newQuote)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * No NEW_QUOTE key is stored, so createPresenter reads the flag as false.
         */
        fun withUrl(url: String) : QuoteFragment {
            val fragment = QuoteFragment()
            val bundle = Bundle()
            bundle.putString(URL, url)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Builds on withUrl so the arguments bundle already exists, as the !! requires;
         * SHOW_RESULTS later forces isCompleteQuote to true in onCreate.
         */
        fun showResults(url: String): QuoteFragment {
            val fragment = withUrl(url)
            fragment.arguments!!.putBoolean(SHOW_RESULTS, true)
            return fragment
        }
    }

    /**
     * The view model is kept in a field so that onCreate and onSaveInstanceState change the same
     * instance the presenter reads.
     */
    override fun createPresenter(navigator: Navigator): QuoteContract.Presenter {
        val interactor = Injection.provideUserInteractor(context)
        // getBoolean gives false and getString gives null when the factory did not store that key.
        val newQuote = arguments!!.getBoolean(NEW_QUOTE)
        val url = arguments!!.getString(URL)
        viewModel = QuoteViewModel(interactor, newQuote, url)
        return QuotePresenter(this, navigator, viewModel!!, Injection.provideUserInteractor(context), appModule.analytics)
    }

    private var webView: WebView? = null
    private var viewModel: QuoteContract.ViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the state holds a URL, the saved URL and flag replace the values taken from the
        // arguments.
        if (savedInstanceState != null && savedInstanceState.containsKey(URL)) {
            viewModel?.url = savedInstanceState.getString(URL)!!
            viewModel?.isCompleteQuote = savedInstanceState.getBoolean(IS_COMPLETE_QUOTE)
        }
        // Needs viewModel already set by createPresenter. The flag can only turn true here: for a
        // fresh showResults(url), false || true gives true.
        viewModel?.isCompleteQuote = viewModel?.isCompleteQuote!! || arguments!!.getBoolean(SHOW_RESULTS)
        // A retained fragment keeps this instance and its web view across configuration changes,
        // so this setup is not repeated then.
        retainInstance = true

        webView = createWebView(context)
        // Cookies are allowed app-wide; the third-party cookie setting exists only from Lollipop
        // (API 21).
        CookieManager.getInstance().setAcceptCookie(true)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        }
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.useWideViewPort = false
        webView?.settings?.domStorageEnabled = true
        // The cast needs the presenter to implement InsuranceWebViewListener, which QuotePresenter
        // does.
        webView?.webViewClient = InsuranceWebViewClient(presenter as InsuranceWebViewListener)
        webView?.webChromeClient = WebChromeClient()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quote, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<HeaderView>(TheoryTestR.id.header).setTitle(getString(R.string.FINANCIALS_CO_UK))
        requireView().findViewById<HeaderView>(TheoryTestR.id.header).setTextColor(R.color._white)
        requireView().findViewById<HeaderView>(TheoryTestR.id.header).hideActionButton()
        requireView().findViewById<HeaderView>(TheoryTestR.id.header).showBackButton()
        // Stays hidden until setProgressView(false) after a successful load.
        webView?.visibility = View.GONE
        // The retained web view still sits in the container of the view before a configuration
        // change.
        (webView?.parent as? ViewGroup)?.removeView(webView)
        requireView().findViewById<FrameLayout>(TheoryTestR.id.web_view_container).addView(webView)

        requireView().findViewById<ProgressBar>(TheoryTestR.id.progress).indeterminateDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
    }

    /**
     * A null view model is saved as an incomplete quote.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(URL, viewModel?.url)
        outState.putBoolean(IS_COMPLETE_QUOTE, viewModel?.isCompleteQuote ?: false)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The cache is cleared and the web view freed only when the fragment itself is destroyed.
        webView?.clearCache(true)
        webView?.destroy()
    }

    override fun loadUrl(url: String) {
        if (!url.equals(webView?.url, true))
            webView?.loadUrl(url)
    }

    /**
     * evaluateJavascript exists from KitKat (API 19); older versions run the script as a
     * javascript: URL. No result is read in either case.
     */
    override fun loadJs(js: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView?.evaluateJavascript(js, null)
        } else {
            webView?.loadUrl("javascript:$js")
        }
    }

    /**
     * The progress container and the web view are never shown together. Hiding progress also hides
     * the error text, while showing it leaves the error text as it was.
     */
    override fun setProgressView(visible: Boolean) {
        requireView().findViewById<RelativeLayout>(TheoryTestR.id.progress_view_container).visibility = if (visible) VISIBLE else GONE
        webView?.visibility = if (visible) GONE else VISIBLE
        if (!visible)
            requireView().findViewById<CustomTextView>(TheoryTestR.id.error_text).visibility = GONE
    }

    /**
     * The presenters call this right after setProgressView(true), so the message shows while the
     * web view is hidden.
     */
    override fun showNoInternetError() {
        requireView().findViewById<CustomTextView>(TheoryTestR.id.error_text).visibility = VISIBLE
        requireView().findViewById<CustomTextView>(TheoryTestR.id.error_text).text = getString(R.string.No_Internet_Connection_Message)
    }

    override fun openUrlInExternalBrowser(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
