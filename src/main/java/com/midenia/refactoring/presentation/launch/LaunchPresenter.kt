/*
 * Marks the intro as skipped, then shows the download screen when the configured theory type needs
 * videos, otherwise the splash screen.
 */
package com.midenia.refactoring.presentation.launch

import android.content.Context

import com.midenia.refactoring.data.config.Config
import com.midenia.refactoring.data.config.TheoryType
import com.midenia.refactoring.interactor.intro.IntroInteractor

class LaunchPresenter(
    val config: Config,
    val navigator: LaunchContract.Navigator,
    val introInteractor: IntroInteractor
) : LaunchContract.Presenter {

    override fun onCreate(context: Context) {
        introInteractor.skipIntro()
        if (needToDownloadVideos()) {
            navigator.showDownloadFragment()
        } else {
            navigator.showSplashFragment()
        }
    }

    /**
     * The when is an expression and must cover every TheoryType; only None skips the video
     * download.
     */
    private fun needToDownloadVideos() = when (config.theoryType) {
        TheoryType.None -> false
        TheoryType.Trial, TheoryType.Gold, TheoryType.Platinum -> true
    }
}
