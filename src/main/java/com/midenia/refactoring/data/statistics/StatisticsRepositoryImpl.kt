/*
 * Adapts the synchronous StatisticsService to Single-returning repository calls, repacking each
 * question's result and flag state into QuestionStatisticsModel values.
 */
package com.midenia.refactoring.data.statistics

import com.midenia.refactoring.data.statistics.model.QuestionStatisticsModel
import com.midenia.theorytest.statistics.StatisticsService
import io.reactivex.Single

class StatisticsRepositoryImpl(private val statisticsService: StatisticsService) : StatisticsRepository {

    /**
     * Single.just reads the service when this method is called, not on subscription, so every
     * subscriber sees that same snapshot.
     */
    override fun getQuestionStatistics(questionId: String): Single<QuestionStatisticsModel> =
        Single.just(
            QuestionStatisticsModel(
                questionId,
                statisticsService.getQuestionResult(questionId),
                statisticsService.isFlagged(questionId)
            )
        )

    override fun getResults(): Single<Map<String, QuestionStatisticsModel>> =
        Single.just(statisticsService.results.map {
            val resultModel = QuestionStatisticsModel(it.questionId, it.result, it.isFlagged)
            // toMap keeps the last entry if two results share a questionId.
            it.questionId to resultModel
        }.toMap())

    override fun getFlaggedQuestions(): Single<List<String>> =
        Single.just(statisticsService.flaggedQuestions)

}
