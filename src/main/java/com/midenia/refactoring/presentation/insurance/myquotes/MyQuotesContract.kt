/*
 * Saved-quotes screen: the view loads a URL or script, toggles progress and the incomplete-quote
 * button, and shows empty, tip and offline states; the presenter takes new, resume and log-out
 * taps.
 */
package com.midenia.refactoring.presentation.insurance.myquotes

import com.midenia.refactoring.presentation.main.header.HeaderContract

interface MyQuotesContract {

    interface View : HeaderContract.View {
        fun setIncompleteQuoteButton(visible: Boolean)
        fun loadUrl(url: String)
        fun loadJs(js: String)
        fun setProgressView(visible: Boolean)
        fun showNoQuotes()
        fun showReuseDetailsTip()
        fun showNoInternetError()
    }

    interface Presenter : HeaderContract.Presenter {
        fun onIncompleteQuoteClick()
        fun onNewQuoteClick()
        fun onLogOutClick()
    }
}
