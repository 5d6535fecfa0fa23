/*
 * Holds the quote page URL, preferring a set or initial value over one fetched from the user
 * interactor.
 */
package com.midenia.refactoring.presentation.insurance.quote

import com.midenia.insurance.interactor.UserInteractor

class QuoteViewModel(
    private val userInteractor: UserInteractor,
    private val newQuote: Boolean,
    initUrl: String?
) : QuoteContract.ViewModel {

    private var currentUrl = initUrl

    override var isCompleteQuote: Boolean = false

    override var url: String
        get() = currentUrl ?: if (newQuote) {
            userInteractor.newQuoteUrl()
        } else {
            userInteractor.incompleteQuoteUrl() ?: userInteractor.newQuoteUrl()
        }
        set(value) {
            currentUrl = value
        }
}
