package com.midenia.refactoring.presentation.main.highway.page

import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import java.net.URL

class HighwayWebViewClient(
    val internalRuleOpenedListener: (href: String) -> Unit,
    val externalUrlOpenedListener: (url: String) -> Unit
) : WebViewClient() {

    /**
     * Returning true for this host stops the WebView loading the link itself.
     */
    private val internalHost = "internal"

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return when {
            // A null host becomes an empty string, which is never intercepted.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ->
                request!!.url.host.orEmpty().let {
                    shouldOverrideUrl(it)
                }
            else -> super.shouldOverrideUrlLoading(view, request)
        }
    }

    /**
     * Older path; the host is taken by parsing the raw string with java.net.URL.
     */
    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return shouldOverrideUrl(URL(url).host)
    }

    // Only links to the internal host are intercepted
    private fun shouldOverrideUrl(host: String): Boolean =
        host == internalHost
}
