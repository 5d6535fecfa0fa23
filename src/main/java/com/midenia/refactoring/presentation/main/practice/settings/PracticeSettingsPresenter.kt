/*
 * Drives the practice settings screen: each resume loads question counts for the selected topics,
 * shows them with the current question type, then shows the intro step the intro interactor
 * reports. The chosen type lives only in this presenter and changes through the four click
 * handlers, each of which pushes it straight to the view. Starting a test asks for questions built
 * from the same topics and type. Both requests sit in one CompositeDisposable that onPause clears,
 * so results arriving after a pause are dropped.
 */
package com.midenia.refactoring.presentation.main.practice.settings

import com.midenia.refactoring.interactor.intro.IntroInteractor
import com.midenia.refactoring.interactor.practice.settings.PracticeSettingsInteractor
import com.midenia.refactoring.interactor.practice.settings.model.Type
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderPresenter
import com.midenia.refactoring.utils.plusAssign

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiConsumer

class PracticeSettingsPresenter(val view: PracticeSettingsContract.View,
                                navigator: Navigator,
                                private val practiceSettingsInteractor: PracticeSettingsInteractor,
                                private val introInteractor: IntroInteractor,
                                selectedTopics: ArrayList<Int>) :
        HeaderPresenter(navigator),
        PracticeSettingsContract.Presenter {

    /**
     * Duplicate topic ids collapse into one set entry, so [3, 3, 5] becomes {3, 5}.
     */
    private val topics = setOf(*selectedTopics.toTypedArray())
    /**
     * Starts at All and is not reset by onResume, so a choice survives pause and resume while this
     * presenter lives.
     */
    private var type = Type.All
    private val disposable = CompositeDisposable()

    override fun onResume() {
        super.onResume()
        // The callback hides progress again on both success and error.
        view.setProgressView(true)
        disposable += practiceSettingsInteractor
                .getAvailableQuestions(topics)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BiConsumer { result, error ->
                    view.setProgressView(false)
                    // A failed load has no counts to show.
                    if (error != null) return@BiConsumer
                    view.setNumberOfAvailableQuestions(result.all,
                            result.wrong,
                            result.new,
                            result.wrongNew)
                    // Sent again after the counts so the view's selection matches the kept type.
                    view.setType(type)
                    showIntro()
                })
    }

    override fun onPause() {
        super.onPause()
        // Unlike dispose, clear leaves the container usable for the next onResume.
        disposable.clear()
    }

    override fun onStartButtonClicked() {
        disposable += practiceSettingsInteractor
                .generateQuestionsForTest(topics, type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BiConsumer { result, error ->
                    // A failed generation has no questions to start a test with.
                    if (error == null) view.startTest(result)
                })
    }

    override fun onAllClick() {
        type = Type.All
        view.setType(type)
    }

    override fun onWrongClick() {
        type = Type.Wrong
        view.setType(type)
    }

    override fun onNewClick() {
        type = Type.New
        view.setType(type)
    }

    override fun onNewWrongClick() {
        type = Type.NewWrong
        view.setType(type)
    }

    override fun onIntroClosed() {
        // The id returned after closing goes through the same mapping as on resume, so an unknown
        // id closes the intro.
        handleIntroId(introInteractor.onIntroClosed().introId)
    }

    private fun showIntro() {
        handleIntroId(introInteractor.getCurrentIntroItem().introId)
    }

    // Shows the intro step matching the id, or closes the intro for any other id
    private fun handleIntroId(introId: String) {
        when (introId) {
            "practiceSettingsAutoMove" -> view.showIntroAutoMove()
            "practiceSettingsIntroStart" -> view.showIntroStart()
            "practiceSettingsQuestionTypeSelection" -> view.showIntroQuestionsTypeSelection()
            "practiceSettingsTestStart" -> view.showIntroTestStart()
            else -> view.closeIntro()
        }
    }

}
