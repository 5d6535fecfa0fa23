package com.midenia.refactoring.presentation.main.search

/**
 * The search filter by stored result.
 */
sealed class QuestionResultType

object All : QuestionResultType()

object Correct : QuestionResultType()

object Wrong : QuestionResultType()

object Flagged : QuestionResultType()

object Unattempted : QuestionResultType()
