package com.midenia.refactoring.interactor.coach

import io.reactivex.Single

interface CoachInteractor {
    /**
     * The coach progress in percent.
     */
    fun coachResult(): Single<Int>
}
