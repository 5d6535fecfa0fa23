/*
 * Forwards WebView page-lifecycle callbacks to an InsuranceWebViewListener, logging each one, and
 * tracks whether the current page load hit an error. onPageStarted clears the error flag and
 * remembers the URL, either error callback sets the flag and reports to the listener, and
 * onPageFinished reports success as the inverse of that flag. The flag is reset only when a new
 * page starts, so an error anywhere in a load marks that whole load as failed.
 */
package com.midenia.refactoring.presentation.insurance.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InsuranceWebViewClient extends WebViewClient {

    private static final String LOG_TAG = InsuranceWebViewClient.class.getSimpleName();
    private InsuranceWebViewListener listener;
    private boolean error;
    private String url;

    public InsuranceWebViewClient(InsuranceWebViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.v(LOG_TAG, "onPageStarted " + url);
        error = false;
        this.url = url;

        listener.onPageStarted(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.v(LOG_TAG, "shouldOverrideUrlLoading " + url);

        // The listener decides: returning true tells the WebView not to load the URL itself.
        return listener.shouldOverrideUrlLoading(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.v(LOG_TAG, "onPageFinished " + url);

        listener.onPageFinished(url, !error);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.v(LOG_TAG, "onReceivedSslError " + error);
        this.error = true;

        // SSL errors get no failing URL here, so the URL saved by the last onPageStarted is
        // reported instead; it is null if no page has started yet.
        listener.onError(error.toString(), this.url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.v(LOG_TAG, "onReceivedError " + description + " " + failingUrl);
        error = true;

        listener.onError(description, failingUrl);
    }
}
