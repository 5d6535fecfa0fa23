/*
 * Computes a coach score as a percentage of the best possible total. The question count comes from
 * the questions repository, and the results are then fetched inside flatMap, so that one division
 * uses both values.
 */
package com.midenia.refactoring.interactor.coach

import com.midenia.refactoring.data.questions.QuestionsRepository
import com.midenia.refactoring.data.statistics.StatisticsRepository

import io.reactivex.Single

class CoachInteractorImpl(val questionsRepository: QuestionsRepository,
                          val statisticsRepository: StatisticsRepository) : CoachInteractor {

    // Percentage of the maximum score: each question's result is clamped to [0, SUCCESS_RESULT]
    override fun coachResult(): Single<Int> = questionsRepository.getQuestions()
            .map { it.size }
            .flatMap { qNum ->
                statisticsRepository.getResults().map { it.values.map { if (it.result < 0) 0 else if (it.result >= SUCCESS_RESULT) SUCCESS_RESULT else it.result }.sum() * 100 / (qNum * SUCCESS_RESULT) }
            }

    companion object {
        /**
         * The cap on each result. For example, 4 questions with results 3, -1 and 1 are clamped to
         * 2, 0 and 1, so 3 * 100 / (4 * 2) gives 37 after integer division. Questions with no
         * result add nothing.
         */
        private const val SUCCESS_RESULT = 2
    }

}
