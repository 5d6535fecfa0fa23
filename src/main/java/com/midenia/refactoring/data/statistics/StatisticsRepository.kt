/*
 * Reads stored question statistics as Singles: one question's statistics, all of them keyed by
 * question identifier, and the flagged questions' identifiers.
 */
package com.midenia.refactoring.data.statistics

import com.midenia.refactoring.data.statistics.model.QuestionStatisticsModel
import io.reactivex.Single

/**
 * The stored per-question statistics, keyed by question identifier.
 */
interface StatisticsRepository {
    fun getQuestionStatistics(questionId: String): Single<QuestionStatisticsModel>
    fun getResults(): Single<Map<String, QuestionStatisticsModel>>
    fun getFlaggedQuestions(): Single<List<String>>
}
