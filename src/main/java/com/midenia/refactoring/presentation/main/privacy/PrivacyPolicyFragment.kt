/*
 * Shows the privacy policy page in a WebView that is built and loaded once in onCreate, kept
 * across configuration changes by the retained fragment, and reattached to each new layout in
 * onViewCreated. Its WebViewClient opens links to other hosts in an outside app, shows the
 * progress view while a page loads and, once loading finishes, runs JavaScript that hides site
 * elements. onDestroy clears the WebView's cache and destroys it.
 */
package com.midenia.refactoring.presentation.main.privacy

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import com.midenia.carlite.R
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderFragment
import com.midenia.refactoring.utils.createWebView
import kotlinx.android.synthetic.main.fragment_privacy_policy.view.*

class PrivacyPolicyFragment: HeaderFragment<PrivacyPolicyContract.Presenter>(), PrivacyPolicyContract.View {

    companion object {
        fun newInstance(): PrivacyPolicyFragment = PrivacyPolicyFragment()
    }

    private var webView: WebView? = null
    // Only its authority is used, to tell policy-site links from outside ones, so the scheme does
    // not matter for that check.
    private val policyUrl = "http://policy-site.example/privacy-policy-ios-android/"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment, and so the loaded WebView, through configuration changes instead of
        // reloading the page.
        retainInstance = true
        // Built from the fragment's context before any view exists; onViewCreated adds it to the
        // layout.
        webView = context.createWebView()
        webView?.loadUrl("https://policy-site.example/privacy-policy-ios-android/")
        webView?.settings?.javaScriptEnabled = true
        webView?.webViewClient = object: WebViewClient() {
            // Links to other hosts are opened outside the app
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val uri = Uri.parse(url)
                // For example, a url on policy-site.example stays in the WebView (false), while a
                // url on another host is opened by an ACTION_VIEW intent and the WebView load is
                // cancelled (true).
                if (uri.authority != Uri.parse(policyUrl).authority) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    return true
                }
                return false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                setProgressView(true)
            }

            // Hides the site's navigation parts so only the policy text is shown
            override fun onPageFinished(view: WebView, url: String) {
                loadJs(hideHtmlElementCommand("header"))
                loadJs(hideHtmlElementCommand("title-area"))
                loadJs(hideHtmlElementCommand("breadcrumbs"))
                loadJs(hideHtmlElementCommand("mobile-menu-toggle"))
                loadJs(hideHtmlElementCommand("header-spacer"))
                loadJs(hideHtmlElementCommand("footer-bottom"))
                // Only the first element carrying these classes is hidden.
                loadJs(hideHtmlElementCommandByClass("sidebar-right-nav threecol last"))
                setProgressView(false)
            }
        }
    }

    override fun createPresenter(navigator: Navigator): PrivacyPolicyContract.Presenter {
        return PrivacyPolicyPresenter(navigator)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_privacy_policy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().header.setTitle(getString(R.string.Privacy_policy))
        requireView().header.hideActionButton()
        requireView().header.showBackButton()
        // The kept WebView still sits in the container of the view before a configuration change.
        (webView?.parent as? ViewGroup)?.removeView(webView)
        requireView().webViewContainer.addView(webView)
    }

    private fun setProgressView(isVisible: Boolean) {
        requireView().progressViewContainer.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun loadJs(js: String) {
        // evaluateJavascript exists from KitKat on; older versions run the script through a
        // javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView?.evaluateJavascript(js, null)
        } else {
            webView?.loadUrl("javascript:" + js)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing true also removes the disk cache files, not only the memory cache.
        webView?.clearCache(true)
        webView?.destroy()
    }

    private fun hideHtmlElementCommand(elementId: String): String {
        // The try/catch turns a missing element into a no-op instead of a script error, e.g. when
        // the page has no 'breadcrumbs' id.
        return "try {document.getElementById('$elementId').style.display = 'none';} catch (err) {}"
    }

    private fun hideHtmlElementCommandByClass(className: String): String {
        return "try {document.getElementsByClassName('$className')[0].style.display = 'none';} catch (err) {}"
    }

}
