/*
 * Contract between the videos screen and its presenter, each extending the shared header contract.
 * The view receives sections with statistics, header counts, start-button state and test launches.
 * The presenter receives button, video and permission events.
 */
package com.midenia.refactoring.presentation.hpt.videos

import com.midenia.hpt.Statistics
import com.midenia.hpt.Test
import com.midenia.refactoring.data.hpt.video.model.SectionItem
import com.midenia.refactoring.presentation.main.header.HeaderContract

interface VideosContract {

    interface View : HeaderContract.View {

        fun setHeader(numberOfSelectedVideos: Int, totalNumberOfVideos: Int)

        fun showVideos(sections: List<SectionItem>, statistics: Statistics)

        fun startTest(test: Test)

        /**
         * The selected clips' videos could not be read, so no test starts.
         */
        fun showVideoNotFound()

        fun requestReadStoragePermission(requestId: Int)

        fun setStartButtonEnabled(enabled: Boolean)

    }

    interface Presenter : HeaderContract.Presenter{

        fun onGetMoreAppsClick()

        fun onBtnStartClick()

        fun onBtnIntroductionClick()

        /**
         * Receives the same Item that VideosAdapter's click listener passes, whether a clip or the
         * advertisement.
         */
        fun onVideoClick(item: Item)

        fun onReadStoragePermissionConfirmed(requestId: Int)

    }

}
