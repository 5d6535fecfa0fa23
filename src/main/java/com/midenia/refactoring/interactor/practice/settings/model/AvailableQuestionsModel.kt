package com.midenia.refactoring.interactor.practice.settings.model

/**
 * Numbers of questions of each practice type.
 */
data class AvailableQuestionsModel(
        val all: Int,
        val wrong: Int,
        val new: Int,
        val wrongNew: Int
)
