/*
 * Declares the two sides of the introduction screen: the view plays a named file, and the
 * presenter is told when the surface is ready and when playback ends.
 */
package com.midenia.refactoring.presentation.hpt.intro

import com.midenia.refactoring.presentation.base.BasePresenter
import com.midenia.refactoring.presentation.base.BaseView

interface IntroductionVideoContract {

    interface View : BaseView {
        fun showVideo(fileName: String, isBuildIn: Boolean)
    }

    interface Presenter : BasePresenter {
        fun onSurfaceReady()
        fun onVideoFinished()
    }

}
