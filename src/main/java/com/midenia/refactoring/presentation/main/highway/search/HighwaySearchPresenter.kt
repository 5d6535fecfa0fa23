/*
 * Runs highway-rule searches through the interactor and hands each result list, with the text that
 * produced it, to the view. Subscriptions are collected in a CompositeDisposable that onPause
 * clears, so results stop reaching the view while paused. Page clicks pass straight to the view.
 */
package com.midenia.refactoring.presentation.main.highway.search

import com.midenia.refactoring.data.highway.model.Rule
import com.midenia.theorytest.highwaycode.HighwayInteractor
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class HighwaySearchPresenter(val view: HighwaySearchContract.View, val interactor: HighwayInteractor)
    : HighwaySearchContract.Presenter {

    private val disposable = CompositeDisposable()

    override fun onResume() {
    }

    override fun onPause() {
        // clear() keeps the container usable for searches after the screen resumes
        disposable.clear()
    }

    override fun search(text: String) {
        disposable.add(interactor.search(text)
            .subscribe(Consumer  {
                view.showSearchResults(it, text)
            })
        )
    }

    override fun onSearchPageClicked(rule: Rule) {
        view.openSearchPage(rule)
    }
}
