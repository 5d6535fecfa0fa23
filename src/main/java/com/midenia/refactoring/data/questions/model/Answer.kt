/*
 * Immutable answer option with text, picture and a correctness flag.
 */
package com.midenia.refactoring.data.questions.model

data class Answer(
    val text: String,
    val picture: String,
    val isCorrect: Boolean
)
