package com.midenia.refactoring.data.intro

/**
 * No intro step is showing; its id matches no step.
 */
object NoItem : IntroItem("")
