package com.midenia.refactoring.presentation.insurance.webview;

/**
 * Page events that InsuranceWebViewClient passes on to the screen's presenter.
 */
public interface InsuranceWebViewListener {

    void onPageStarted(String url);

    /**
     * True when the presenter handles the URL and the web view must not load it.
     */
    boolean shouldOverrideUrlLoading(String url);

    void onPageFinished(String url, boolean success);

    void onError(String error, String url);
}
