/*
 * Holds four string sets of questions grouped by type (all, wrong, new, new-wrong).
 */
package com.midenia.refactoring.interactor.practice.settings.model

data class QuestionsByTypesModel(
        val all: Set<String>,
        val wrong: Set<String>,
        val new: Set<String>,
        val newWrong: Set<String>
) {
    companion object {
        /**
         * Copies each given set with toSet, so later changes to a caller's mutable set don't reach
         * the model.
         */
        fun from(all: Set<String>, wrong: Set<String>, new: Set<String>, newWrong: Set<String>) =
                QuestionsByTypesModel(all.toSet(), wrong.toSet(), new.toSet(), newWrong.toSet())
    }
}
