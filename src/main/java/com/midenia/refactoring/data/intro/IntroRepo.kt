/*
 * Tracks the current intro step, which closing, resetting and skipping change.
 */
package com.midenia.refactoring.data.intro

interface IntroRepo {
    fun getCurrentIntroItem(): IntroItem
    fun onIntroClosed(): IntroItem
    fun resetIntro()
    fun skipIntro()
    fun isLastItem(): Boolean
}
