/*
 * Highway rule search: the presenter gets search text and result taps; the view lists matching
 * rules with the text and opens a rule's page.
 */
package com.midenia.refactoring.presentation.main.highway.search

import com.midenia.refactoring.data.highway.model.Rule

interface HighwaySearchContract {
    interface View {
        fun showSearchResults(results: List<Rule>, searchText: String)
        fun openSearchPage(rule: Rule)
    }

    interface Presenter {
        fun onResume()
        fun onPause()
        fun search(text: String)
        fun onSearchPageClicked(rule: Rule)
    }
}
