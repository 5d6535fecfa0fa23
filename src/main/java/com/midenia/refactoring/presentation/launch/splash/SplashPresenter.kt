/*
 * Decides when the splash start button appears and where a click leads. On each resume, app types
 * other than HighwayCode and Hpt first load questions off the main thread and show the button once
 * loading completes, while those two show it at once. Pausing cancels any pending load, so the
 * next resume starts it again.
 */
package com.midenia.refactoring.presentation.launch.splash

import com.midenia.refactoring.data.config.AppType
import com.midenia.refactoring.data.config.Config
import com.midenia.refactoring.presentation.base.BasePresenterImpl
import com.midenia.refactoring.presentation.launch.LaunchContract
import com.midenia.refactoring.utils.plusAssign
import com.midenia.theorytest.questions.QuestionsSource

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SplashPresenter(
        private val view: SplashContract.View,
        private val launchNavigator: LaunchContract.Navigator,
        private val config: Config,
        private val questionsSource: QuestionsSource
): BasePresenterImpl(), SplashContract.Presenter {


    /**
     * clear() rather than dispose() keeps this container reusable, so later resumes can add new
     * subscriptions.
     */
    private val disposable = CompositeDisposable()

    override fun onResume() {
        super.onResume()
        if (needToLoadQuestions()) {
            disposable += loadQuestions().subscribe { view.showStartButton() }
        } else {
            view.showStartButton()
        }
    }

    override fun onPause() {
        disposable.clear()
    }

    override fun onStartButtonClicked() {
        launchNavigator.startApp()
    }

    private fun needToLoadQuestions() = config.appType != AppType.HighwayCode && config.appType != AppType.Hpt

    /**
     * Loads on the io scheduler and delivers completion on the main thread, where showStartButton
     * can touch views.
     */
    private fun loadQuestions(): Completable = questionsSource.loadQuestionsCompletable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

}
