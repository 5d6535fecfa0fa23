/*
 * Drives the video selection screen: on each resume it reads the sections from the repository,
 * hands them with the statistics to the view, and sets the header count and start button from the
 * selected clips. Clicking an unlocked clip flips its selection in the repository and redraws.
 * Locked clips and advertisements open the upgrade screen. The introduction and test buttons first
 * check whether the videos can be reached; if storage permission is missing, the request id lets
 * the permission callback resume the right action. Test start subscriptions live in a disposable
 * that is cleared on pause.
 */
package com.midenia.refactoring.presentation.hpt.videos

import com.midenia.hpt.Statistics
import com.midenia.hpt.Test
import com.midenia.refactoring.data.hpt.video.HptVideoRepository
import com.midenia.refactoring.data.hpt.video.model.SectionItem
import com.midenia.refactoring.data.hpt.video.model.VideoItem
import com.midenia.refactoring.interactor.expansion.ExpansionInteractor
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderPresenter
import com.midenia.refactoring.utils.plusAssign

import io.reactivex.disposables.CompositeDisposable

class VideosPresenter(
    private val view: VideosContract.View,
    navigator: Navigator,
    private val hptVideoRepo: HptVideoRepository,
    private val statistics: Statistics,
    private val expansionInteractor: ExpansionInteractor
) : HeaderPresenter(navigator), VideosContract.Presenter {

    /**
     * Distinct ids tell onReadStoragePermissionConfirmed whether to start the test or show the
     * introduction once permission is granted.
     */
    private val requestReadStoragePermissionForTestId = 1001
    private val requestReadStoragePermissionForIntroId = 1002

    /**
     * It is cleared, not disposed, on pause, so the same container keeps accepting subscriptions
     * after the next resume.
     */
    private var disposable: CompositeDisposable = CompositeDisposable()

    override fun onResume() {
        showVideos()
    }

    override fun onPause() {
        disposable.clear()
    }

    override fun onBtnIntroductionClick() {
        actionWithVideos(requestReadStoragePermissionForIntroId) {
            navigator.showIntroductionHptFragment()
        }
    }

    override fun onBtnStartClick() {
        actionWithVideos(requestReadStoragePermissionForTestId) {
            startTest()
        }
    }

    /**
     * Order matters: built-in videos skip all expansion checks, and an undelivered file restarts
     * the app before readability is even tested.
     */
    private inline fun actionWithVideos(requestId: Int, action: () -> Unit) {
        when {
            hptVideoRepo.isVideoBuildIn() -> action()

            expansionInteractor.isFileDelivered().not() -> navigator.restartApp()

            expansionInteractor.isExpansionFileReadable() -> action()

            else -> view.requestReadStoragePermission(requestId)
        }
    }

    private fun startTest() {
        val selected = hptVideoRepo.getSelected()
        // Pairing the selected list with its durations passes both to Test.createTest; any error
        // shows video-not-found instead.
        disposable += hptVideoRepo.getDurations(selected)
            .map { durations -> selected to durations }
            .subscribe({ (videos, durations) ->
                val test = Test.createTest(durations, videos)
                view.startTest(test)
            }, { view.showVideoNotFound() })
    }

    override fun onVideoClick(item: Item) {
        when (item) {
            is Clip -> when {
                item.data.isLocked ->
                    navigator.showUpgradeFragment()

                else -> {
                    hptVideoRepo.onVideoSelectionChanged(item.data.name, !item.data.isSelected)
                    // Reloading the sections makes the header count and start button reflect the
                    // toggle.
                    showVideos()
                }
            }

            Advertisement -> navigator.showUpgradeFragment()
        }
    }

    override fun onGetMoreAppsClick() {
        navigator.showUpgradeFragment()
    }

    override fun onReadStoragePermissionConfirmed(requestId: Int) {
        when (requestId) {
            requestReadStoragePermissionForTestId -> startTest()

            requestReadStoragePermissionForIntroId -> navigator.showIntroductionHptFragment()
        }
    }

    private fun showVideos() {
        val sections = hptVideoRepo.getSections()
        // Only VideoItem clips count toward the header totals; other clip types in a section are
        // left out.
        val videos: List<VideoItem> = sections.flatMap { it.clips }.filterIsInstance<VideoItem>()
        view.showVideos(sections, statistics)
        updateViewState(videos)
    }

    private fun updateViewState(videos: List<VideoItem>) {
        val amountOfSelected = videos.count { it.isSelected }
        view.setHeader(amountOfSelected, videos.size)
        // For example, 0 of 12 selected disables start, while 1 of 12 enables it.
        view.setStartButtonEnabled(amountOfSelected > 0)
    }
}
