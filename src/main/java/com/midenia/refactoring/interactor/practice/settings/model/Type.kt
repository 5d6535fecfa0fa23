package com.midenia.refactoring.interactor.practice.settings.model

/**
 * Which questions a practice test takes: all, wrongly answered, new, or new and wrong.
 */
enum class Type {
    All, Wrong, New, NewWrong
}
