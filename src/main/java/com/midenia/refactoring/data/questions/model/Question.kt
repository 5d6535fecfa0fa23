/*
 * Immutable question record with topic id, text, picture, hint, expected correct-answer count and
 * its answers.
 */
package com.midenia.refactoring.data.questions.model

data class Question(
    val identifier: String,
    val topicId: Int,
    val text: String,
    val picture: String,
    val numberOfCorrectAnswers: Int,
    val hint: String,
    val answers: List<Answer>
)
