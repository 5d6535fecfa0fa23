/*
 * Drives the expansion-file download screen: on start it shows the expected file size, then either
 * leaves at once when the file is already delivered or asks the view for write-storage permission.
 * Once permission is confirmed the interactor starts the download. While the screen is resumed,
 * the presenter subscribes to the interactor's state and progress streams and turns each value
 * into a DownloadState or DownloadProgressInfo for the view. The completed state, a false start
 * result or a rejected permission hand control to the navigator, and button clicks pass straight
 * through to the interactor.
 */
package com.midenia.refactoring.presentation.launch.download

import com.android.vending.expansion.zipfile.logger.Logger
import com.midenia.refactoring.data.analytics.Analytics
import com.midenia.refactoring.data.analytics.ExpansionFileExistOnAppStart
import com.midenia.refactoring.data.analytics.ExpansionFileNotExistOnAppStart
import com.midenia.refactoring.data.analytics.WritePermissionRejected
import com.midenia.refactoring.data.expansion.DownloadProgress
import com.midenia.refactoring.interactor.expansion.ExpansionInteractor
import com.midenia.refactoring.presentation.base.BasePresenterImpl
import com.midenia.refactoring.presentation.launch.LaunchContract
import com.google.android.vending.expansion.downloader.Helpers
import com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_COMPLETED
import com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_CONNECTING
import com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_DOWNLOADING
import com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_FAILED
import com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_FAILED_CANCELED
import com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_FAILED_FETCHING_URL
import com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_FAILED_UNLICENSED
import com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_FETCHING_URL
import com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_IDLE
import com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_PAUSED_BY_REQUEST
import com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION
import com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_PAUSED_ROAMING
import com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE
import com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION
import io.reactivex.disposables.CompositeDisposable

class DownloadPresenter(
    private val view: DownloadContract.View,
    private val expansionInteractor: ExpansionInteractor,
    private val navigator: LaunchContract.Navigator,
    private val analytics: Analytics,
    private val logger: Logger
) : BasePresenterImpl(), DownloadContract.Presenter {

    /**
     * Holds the two stream subscriptions made in onResume; clear() in onPause disposes them but
     * leaves the container usable, so the next onResume can add new ones.
     */
    private val disposable = CompositeDisposable()

    override fun onStart() {
        super.onStart()

        // The size is shown before the delivery check, so it appears in both branches.
        view.showFileSize(bytesToMegaBytes(expansionInteractor.getExpansionFileInfo().size))

        if (expansionInteractor.isFileDelivered()) {
            analytics.logEvent(ExpansionFileExistOnAppStart)
            logger.print("expansion_file_is_exist")
            navigator.onExpansionDownloadFinished()
        } else {
            analytics.logEvent(ExpansionFileNotExistOnAppStart)
            logger.print("expansion_file_is_not_exist")
            view.requestWriteStoragePermission()
        }
    }

    override fun onResume() {
        super.onResume()

        // Subscribing here and clearing in onPause means state and progress reach the view only
        // between onResume and onPause, and each resume adds a fresh pair.
        disposable.addAll(
            expansionInteractor.getDownloadState().subscribe(::handleDownloadState),
            expansionInteractor.getDownloadProgress().map(::toDownloadProgressInfo).subscribe(view::setDownloadProgress)
        )
    }

    override fun onPause() {
        super.onPause()

        disposable.clear()
    }

    /**
     * Called for each state code emitted by the interactor's state stream.
     */
    private fun handleDownloadState(state: Int) {
        when (state) {
            // The completed state leaves the screen instead of updating the status.
            STATE_COMPLETED -> navigator.onExpansionDownloadFinished()
            else -> view.setDownloadStatus(toDownloadState(state))
        }
    }

    // Maps a downloader client state code to the flags the download screen shows
    private fun toDownloadState(state: Int): DownloadState {
        // This is the resource id of the status string that the downloader library gives for this
        // code, and it is passed on unchanged for every state, including unlisted ones.
        val statusText = Helpers.getDownloaderStringResourceIDFromState(state)
        var showIndeterminateDownloadProgress = false
        var showDownloadDashboard = false
        var showPauseButton = false
        var showResumeCellular = false

        // All flags start false; showResumeCellular becomes true only for the two states that need cellular permission.
        when (state) {
            STATE_IDLE, STATE_FETCHING_URL, STATE_CONNECTING -> {
                showIndeterminateDownloadProgress = true
                showDownloadDashboard = true
                showPauseButton = false
            }

            STATE_DOWNLOADING -> {
                showIndeterminateDownloadProgress = false
                showDownloadDashboard = true
                showPauseButton = false
            }

            STATE_COMPLETED -> {
                showIndeterminateDownloadProgress = false
                showDownloadDashboard = false
                showPauseButton = false
            }

            // Paused states keep the dashboard visible and set the flag that becomes isPaused in
            // DownloadState.
            STATE_PAUSED_BY_REQUEST, STATE_PAUSED_ROAMING, STATE_PAUSED_SDCARD_UNAVAILABLE -> {
                showIndeterminateDownloadProgress = false
                showDownloadDashboard = true
                showPauseButton = true
            }

            // Failed states hide the dashboard but still set the paused flag, so the view can
            // offer a resume action.
            STATE_FAILED_UNLICENSED, STATE_FAILED_FETCHING_URL, STATE_FAILED_CANCELED, STATE_FAILED -> {
                showIndeterminateDownloadProgress = false
                showDownloadDashboard = false
                showPauseButton = true
            }

            STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION, STATE_PAUSED_NEED_CELLULAR_PERMISSION -> {
                showIndeterminateDownloadProgress = false
                showDownloadDashboard = false
                showPauseButton = true
                showResumeCellular = true
            }

            else -> {
                // Any code not listed above turns on the spinner, the dashboard and the paused
                // flag together.
                showIndeterminateDownloadProgress = true
                showDownloadDashboard = true
                showPauseButton = true
            }
        }
        // The argument order follows DownloadState: dashboard, then paused, then indeterminate,
        // then cellular message.
        return DownloadState(statusText, showDownloadDashboard, showPauseButton, showIndeterminateDownloadProgress, showResumeCellular)
    }

    private fun toDownloadProgressInfo(progress: DownloadProgress): DownloadProgressInfo {
        val averageSpeed = Helpers.getSpeedString(progress.currentSpeed)
        val timeRemaining = Helpers.getTimeRemaining(progress.timeRemaining)

        // shr 8 divides by 256, so a total of 1,048,576 bytes becomes 4096; progress and max are
        // scaled alike, which keeps their ratio.
        val progressTotal = progress.overallTotal shr 8
        val progressCurrent = progress.overallProgress shr 8
        // Percent uses the unshifted byte counts, so 52,428,800 of 209,715,200 gives 25.
        val percent = progress.overallProgress * 100 / progress.overallTotal
        // The library builds this text from the raw counts, not the shifted ones.
        val progressQuantity = Helpers.getDownloadProgressString(progress.overallProgress, progress.overallTotal)

        return DownloadProgressInfo(averageSpeed, timeRemaining, progressTotal, progressCurrent, percent, progressQuantity)
    }

    override fun onWriteStoragePermissionConfirmed() {
        // A false result sends the user down the same rejected route as a denied permission, while
        // a true result leaves the screen waiting for state updates.
        if (!expansionInteractor.startDownload()) {
            navigator.onExpansionDownloadRejected()
        }
    }

    /**
     * Logs and records the rejection before leaving by the same navigator route used when starting
     * fails.
     */
    override fun onWriteStoragePermissionRejected() {
        logger.print("write storage permission was rejected")
        analytics.logEvent(WritePermissionRejected)
        navigator.onExpansionDownloadRejected()
    }

    override fun onPauseClicked() {
        expansionInteractor.pauseDownload()
    }

    override fun onResumeClicked() {
        expansionInteractor.resumeDownload()
    }

    override fun onWifiSettingsClicked() {
        view.showWifiSettings()
    }

    override fun onResumeOnCellClicked() {
        expansionInteractor.resumeOnCell()
    }

    /**
     * Integer division first truncates to whole mebibytes, then the result is rounded to the
     * nearest ten: 157 gives floor(15.7 + 0.5) = 16, shown as 160, and 154 gives 150.
     */
    private fun bytesToMegaBytes(bytes: Long) =
        Math.floor((bytes / 1048576).toDouble() * .1 + .5).toLong() * 10
}
