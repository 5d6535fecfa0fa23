/*
 * Top-level helpers for screen size, WebView creation and HTML parsing that branch on the running
 * API level. The extension forms at the end delegate to the plain functions, and @JvmName gives
 * each a distinct name for Java callers.
 */
package com.midenia.refactoring.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.webkit.WebView

/**
 * System resources give the whole display's metrics in pixels, not the size of an activity window.
 */
fun screenWidth() = Resources.getSystem().displayMetrics.widthPixels

fun screenHeight() = Resources.getSystem().displayMetrics.heightPixels

// On API 21..25 the WebView gets a context carrying a fresh default configuration
fun createWebView(context: Context?) =
        if (Build.VERSION.SDK_INT >= 17 && Build.VERSION.SDK_INT in 21..25) WebView(context?.createConfigurationContext(Configuration()))
        else WebView(context)


/**
 * On N and later the legacy mode flag is passed explicitly; older releases use the deprecated
 * one-argument overload.
 */
fun fromHtml(text: String) =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        else @Suppress("DEPRECATION") Html.fromHtml(text)

@JvmName("createWebViewOf")
fun Context?.createWebView() = createWebView(this)

@JvmName("fromHtmlOf")
fun String.fromHtml() = fromHtml(this)
