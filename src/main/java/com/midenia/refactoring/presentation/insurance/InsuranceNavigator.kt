/*
 * Insurance screen changes, implemented by the hosting activity; the quote and results screens
 * open a given URL.
 */
package com.midenia.refactoring.presentation.insurance

interface InsuranceNavigator {
    fun showLoginFragment()
    fun showRegisterFragment()
    fun showAuthFragment()
    fun showMyQuotes()
    fun showNewQuote()
    fun showQuote(url: String)
    fun showResults(url: String)
    fun showIncompleteQuote()
}
