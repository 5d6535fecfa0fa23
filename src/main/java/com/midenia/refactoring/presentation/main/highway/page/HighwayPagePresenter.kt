/*
 * Shows one paragraph's pages as a pager and keeps the header in step with whichever page is
 * opened. getPages builds the flat page list from the interactor's paragraphs and caches it, so
 * showPage, which runs on every onResume, and onPageOpened share one load. Subscriptions go into a
 * CompositeDisposable that onResume recreates and onPause disposes, so page events after a pause
 * only take effect once onResume has run again.
 */
package com.midenia.refactoring.presentation.main.highway.page

import com.midenia.refactoring.presentation.main.highway.page.model.HeaderModel
import com.midenia.refactoring.presentation.main.highway.page.model.PageModel
import com.midenia.refactoring.presentation.main.highway.page.model.PagesModel
import com.midenia.theorytest.highwaycode.HighwayInteractor

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class HighwayPagePresenter(
    val pageModel: PageModel,
    var currentItem: Int,
    val view: HighwayPageContract.View,
    val navigator: Navigator,
    val interactor: HighwayInteractor
) : HighwayPageContract.Presenter {

    private var disposable = CompositeDisposable()
    /**
     * Null until the first getPages call and never reset, so every later call reuses that first
     * list.
     */
    private var pages: Single<List<PageModel>>? = null

    override fun onResume() {
        // A disposed CompositeDisposable drops anything added to it, so a fresh one is needed
        // after onPause.
        disposable = CompositeDisposable()
        showPage()
    }

    override fun onPause() {
        disposable.dispose()
    }

    override fun onNextClick() = view.showNextPage()

    override fun onPrevClick() = view.showPrevPage()

    override fun onBackClick() = navigator.closePage()

    /**
     * The position must be inside the page list, or the list lookup throws. For example, with 3
     * pages and position 2, next is disabled and prev is enabled.
     */
    override fun onPageOpened(position: Int) {
        currentItem = position
        disposable.add(
            getPages(pageModel)
                .flatMap { pages ->
                    interactor.page(
                        pages[position].paragraph,
                        pages[position].section,
                        pages[position].page
                    )
                        .map { (pageTitle) ->
                            HeaderModel(
                                pageTitle = pageTitle,
                                nextEnabled = position + 1 < pages.size,
                                prevEnabled = position > 0
                            )
                        }
                }
                .subscribe(view::updateHeader)
        )
    }

    private fun showPage() {
        disposable.add(
            getPages(pageModel)
                .map {
                    // A negative currentItem means no page was chosen, so the start is found by
                    // looking up pageModel in the list. If it is not there, the result is -1.
                    PagesModel(
                        pages = it,
                        currentItem = if (currentItem < 0) it.indexOf(pageModel) else currentItem
                    )
                }
                .subscribe { model -> view.showPages(model) }
        )
    }

    // Flattens the pages of all sections of the paragraph once and caches the result
    private fun getPages(pageModel: PageModel): Single<List<PageModel>> = when {
        pages != null -> pages!!
        else -> interactor
            .paragraphs()
            .map { it[pageModel.paragraph] }
            .map {
                it.sections
                    .flatMap { (_, sectionIndex, pages) ->
                        pages.withIndex().map { (index, _) ->
                            when {
                                // Putting the caller's own instance here lets the indexOf in
                                // showPage find the starting page.
                                pageModel.section == sectionIndex && pageModel.page == index -> pageModel

                                else -> PageModel(
                                    pageModel.paragraph,
                                    sectionIndex,
                                    index,
                                    null
                                )
                            }
                        }
                    }
            }
            .cache()
            .also { pages = it }
    }
}
