/*
 * Immutable statistics for one question: its numeric result and flag state.
 */
package com.midenia.refactoring.data.statistics.model

data class QuestionStatisticsModel(
    val questionId: String,
    val result: Int,
    val isFlagged: Boolean
)
