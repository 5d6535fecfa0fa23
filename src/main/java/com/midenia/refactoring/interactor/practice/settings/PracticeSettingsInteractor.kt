package com.midenia.refactoring.interactor.practice.settings

import com.midenia.refactoring.interactor.practice.settings.model.AvailableQuestionsModel
import com.midenia.refactoring.interactor.practice.settings.model.Type
import io.reactivex.Single

/**
 * Counts and picks the questions of the selected topics (-1 stands for the flagged questions).
 */
interface PracticeSettingsInteractor {
    fun getAvailableQuestions(topics: Set<Int>): Single<AvailableQuestionsModel>
    fun generateQuestionsForTest(topics: Set<Int>, type: Type): Single<List<String>>
}
