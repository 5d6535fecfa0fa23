package com.midenia.refactoring.presentation.insurance.quote

import com.midenia.refactoring.presentation.main.header.HeaderContract

interface QuoteContract {

    interface View : HeaderContract.View {
        fun loadUrl(url: String)
        fun loadJs(js: String)
        fun setProgressView(visible: Boolean)
        fun showNoInternetError()
        fun openUrlInExternalBrowser(url: String)
    }

    interface Presenter : HeaderContract.Presenter

    /**
     * The page shown and whether the quote reached its results; kept across recreation.
     */
    interface ViewModel {
        var url: String
        var isCompleteQuote: Boolean
    }
}
