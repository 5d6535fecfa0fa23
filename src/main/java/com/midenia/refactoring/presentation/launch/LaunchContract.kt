/*
 * Pairs the launch presenter, started once with a context, with the navigator that switches launch
 * screens or starts the app.
 */
package com.midenia.refactoring.presentation.launch

import android.content.Context

interface LaunchContract {

    interface Presenter {

        fun onCreate(context: Context)
    }

    interface Navigator {

        fun startApp()

        fun onExpansionDownloadFinished()

        fun onExpansionDownloadRejected()

        fun showSplashFragment()

        fun showDownloadFragment()
    }
}
