/*
 * Highway paragraph list: the view shows paragraphs and a rating prompt and opens a section page;
 * the presenter takes section taps by paragraph and section number and the app-rated event.
 */
package com.midenia.refactoring.presentation.main.highway.list

import com.midenia.refactoring.presentation.main.header.HeaderContract
import com.midenia.refactoring.presentation.main.highway.list.model.ParagraphModel

interface HighwayContract {
    interface View : HeaderContract.View {
        fun showParagraphs(paragraphs: List<ParagraphModel>)
        fun showRateMessage()
        fun openSectionPage(paragraph: Int, section: Int)
    }

    interface Presenter : HeaderContract.Presenter {
        fun onSectionClick(paragraph: Int, section: Int)
        fun appWasRated()
    }
}
