/*
 * Passes intro flow calls to IntroRepo. startIntro calls the repository's resetIntro, and
 * onIntroClosed returns the IntroItem that the repository gives back after closing.
 */
package com.midenia.refactoring.interactor.intro

import com.midenia.refactoring.data.intro.IntroItem
import com.midenia.refactoring.data.intro.IntroRepo

class IntroInteractorImpl(private val introRepo: IntroRepo) : IntroInteractor {
    override fun getCurrentIntroItem(): IntroItem = introRepo.getCurrentIntroItem()

    override fun onIntroClosed(): IntroItem = introRepo.onIntroClosed()

    override fun startIntro() = introRepo.resetIntro()

    override fun skipIntro() = introRepo.skipIntro()

    override fun isLastItem() = introRepo.isLastItem()
}
