/*
 * Connects the introduction video view to the video source and to navigation. Once the surface is
 * ready it asks the view to play the intro file, using the repository to decide whether the video
 * is bundled. When playback ends it sends the user back.
 */
package com.midenia.refactoring.presentation.hpt.intro

import com.midenia.refactoring.data.hpt.video.HptVideoRepository
import com.midenia.refactoring.presentation.base.BasePresenterImpl
import com.midenia.refactoring.presentation.hpt.HptNavigator

class IntroductionVideoPresenter(
    val view: IntroductionVideoContract.View,
    val navigator: HptNavigator,
    val hptVideoRepo: HptVideoRepository
) : BasePresenterImpl(), IntroductionVideoContract.Presenter {

    private val fileName = "Intro.mp4"

    override fun onSurfaceReady() {
        view.showVideo(fileName, hptVideoRepo.isVideoBuildIn())
    }

    override fun onVideoFinished() {
        // With HptActivity as the navigator, this finishes the activity.
        navigator.back()
    }

}
