package com.midenia.refactoring.presentation.main.highway.page

import android.net.Uri
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class HighwayWebViewClient(
    val internalRuleOpenedListener: (href: String) -> Unit,
    val externalUrlOpenedListener: (url: String) -> Unit
) : WebViewClient() {

    /**
     * Links to this host go to internalRuleOpenedListener, all others to externalUrlOpenedListener.
     */
    private val internalHost = "internal"

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return when {
            // A null host becomes an empty string, which is an external link.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ->
                request!!.url.host.orEmpty().let {
                    shouldOverrideUrl(it, request.url.toString())
                }
            else -> super.shouldOverrideUrlLoading(view, request)
        }
    }

    /**
     * Older path; the host is taken by parsing the raw string with Uri, which also takes mail and
     * phone links.
     */
    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return shouldOverrideUrl(Uri.parse(url).host.orEmpty(), url!!)
    }

    // Every link goes to a listener, so the WebView never loads one itself
    private fun shouldOverrideUrl(host: String, url: String): Boolean {
        if (host == internalHost) internalRuleOpenedListener(url) else externalUrlOpenedListener(url)
        return true
    }
}
