/*
 * Subscribes to CoachInteractor.coachResult on every resume and clears the subscription on pause,
 * so a result reaches the view only while the screen is resumed.
 */
package com.midenia.refactoring.presentation.main.coach

import com.midenia.refactoring.interactor.coach.CoachInteractor
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderPresenter
import com.midenia.refactoring.utils.plusAssign
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * Shows the coach progress each time the screen resumes.
 */
class CoachPresenter(
    val view: CoachContract.View,
    navigator: Navigator,
    private val coachInteractor: CoachInteractor
) : HeaderPresenter(navigator), CoachContract.Presenter {

    private val disposable = CompositeDisposable()

    override fun onResume() {
        super.onResume()
        disposable += coachInteractor.coachResult()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(view::showCoachResult)
    }

    override fun onPause() {
        super.onPause()
        disposable.clear()
    }
}
