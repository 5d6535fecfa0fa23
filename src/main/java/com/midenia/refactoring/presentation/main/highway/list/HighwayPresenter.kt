/*
 * Loads the paragraphs every time the screen resumes, maps each one to a display model and hands
 * the whole list to the view. Subscriptions live only between onResume and onPause. In the Highway
 * Code app type it also counts app starts and may ask the view to show the rating prompt.
 */
package com.midenia.refactoring.presentation.main.highway.list

import com.midenia.refactoring.data.config.AppType
import com.midenia.refactoring.data.config.Config
import com.midenia.refactoring.data.highway.model.Paragraph
import com.midenia.refactoring.data.preferences.legacy.Preferences
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderPresenter
import com.midenia.refactoring.presentation.main.highway.list.model.ParagraphModel
import com.midenia.theorytest.highwaycode.HighwayInteractor
import io.reactivex.disposables.CompositeDisposable

class HighwayPresenter(
    val view: HighwayContract.View,
    navigator: Navigator,
    val interactor: HighwayInteractor,
    val config: Config,
    val preferences: Preferences
) : HeaderPresenter(navigator), HighwayContract.Presenter {

    /**
     * The prompt fires only when the incremented count is exactly 5, 10 or 20. For example, the
     * fifth resume gives a count of 5, which triggers the prompt if the app is not yet rated.
     */
    private val numberOfAppStartsForRateMessage = setOf(5, 10, 20)

    private var disposable = CompositeDisposable()

    override fun onResume() {
        // A fresh container is needed because the previous one was disposed in onPause, and a
        // disposed CompositeDisposable disposes anything added to it.
        disposable = CompositeDisposable()
        disposable.add(interactor.paragraphs()
            .toObservable()
            .flatMapIterable { it }
            .map { paragraphMap(it) }
            .toList()
            .subscribe { paragraphs -> view.showParagraphs(paragraphs) })

        if (config.appType == AppType.HighwayCode) {
            // Because && evaluates left to right, the start counter is incremented on every
            // resume, even after the app has been rated.
            if (numberOfAppStartsForRateMessage.contains(preferences.incrementNumberOfHWCodeAppStarts())
                && !preferences.wasHWCodeAppRated()) {
                view.showRateMessage()
            }
        }
    }

    override fun onPause() {
        disposable.dispose()
    }

    override fun onSectionClick(paragraph: Int, section: Int) {
        view.openSectionPage(paragraph, section)
    }

    override fun appWasRated() {
        preferences.hwCodeAppWasRated()
    }

    private fun paragraphMap(paragraph: Paragraph) = ParagraphModel(paragraph.id, paragraph.name, paragraph.sections)

}
