/*
 * Hosts the download screen as the view side of DownloadContract and builds a DownloadPresenter
 * wired to the expansion interactor, the launch navigator, analytics and a logger. Button taps go
 * to the presenter, and the presenter pushes file size, progress and download state back into the
 * layout widgets. Write-storage permission is settled in two stages: an explanatory AlertFragment
 * runs first, and only its positive button starts the system permission request. Each path ends in
 * one of the presenter's two permission callbacks, except when the explanation dialog is dismissed
 * without a button.
 */
package com.midenia.refactoring.presentation.launch.download

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.android.vending.expansion.zipfile.logger.Logger
import com.midenia.carlite.R
import com.midenia.refactoring.data.analytics.WritePermissionConfirmed
import com.midenia.refactoring.data.analytics.WritePermissionIsNotGranted
import com.midenia.refactoring.presentation.AlertFragment
import com.midenia.refactoring.presentation.base.BaseFragmentImpl
import com.midenia.refactoring.presentation.launch.LaunchContract
import com.midenia.refactoring.presentation.main.header.HeaderView
import com.midenia.refactoring.utils.isPermissionGranted
import com.midenia.theorytest.Injection

class DownloadFragment : BaseFragmentImpl<DownloadContract.Presenter>(), DownloadContract.View, AlertFragment.Listener {

    /**
     * This value is the alert id matched in onAlertButtonClicked, while the next is the request
     * code matched in onRequestPermissionsResult; they are compared in separate callbacks, so
     * sharing 1000 does not mix them up.
     */
    private val writePermissionRequestDialog = 1000
    private val permissionRequestWriteStorage = 1000
    private lateinit var logger: Logger

    /**
     * createPresenter reads the lateinit logger, and reading it before assignment throws, so it is
     * set before super.onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        logger = Logger(context)
        super.onCreate(savedInstanceState)
    }

    /**
     * The hosting activity must implement LaunchContract.Navigator, otherwise the cast throws
     * ClassCastException.
     */
    override fun createPresenter(): DownloadContract.Presenter =
        DownloadPresenter(
            view = this,
            expansionInteractor = Injection.expansionInteractor(context, lifecycle),
            navigator = activity as LaunchContract.Navigator,
            analytics = appModule.analytics,
            logger = logger
        )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_download, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<HeaderView>(R.id.headerView).hideMenuButton()
        requireView().findViewById<HeaderView>(R.id.headerView).hideActionButton()

        requireView().findViewById<AppCompatButton>(R.id.pauseButton).setOnClickListener { presenter.onPauseClicked() }
        requireView().findViewById<AppCompatButton>(R.id.resumeButton).setOnClickListener { presenter.onResumeClicked() }
        requireView().findViewById<AppCompatButton>(R.id.wifiSettingsButton).setOnClickListener { presenter.onWifiSettingsClicked() }
        requireView().findViewById<AppCompatButton>(R.id.resumeOverCellular).setOnClickListener { presenter.onResumeOnCellClicked() }
    }

    /**
     * If the permission is already held, no dialog is shown and the presenter is told at once;
     * otherwise the explanation dialog's buttons are handled in onAlertButtonClicked.
     */
    override fun requestWriteStoragePermission() {
        val permissionStatus = requireContext().isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (!permissionStatus) {
            logger.print("write permission is not exist")
            appModule.analytics.logEvent(WritePermissionIsNotGranted)
            AlertFragment.Builder()
                .id(writePermissionRequestDialog)
                .message(getString(R.string.writeStoragePermissionRequestExplanation))
                .positiveButtonText(getString(R.string.Proceed))
                .negativeButtonText(getString(R.string.Cancel))
                .show(childFragmentManager)
        } else {
            presenter.onWriteStoragePermissionConfirmed()
        }
    }

    /**
     * Pause and resume buttons are driven by the same flag in opposite directions, so exactly one
     * of them is visible; the cellular approval block appears only when showCellMessage is set.
     */
    override fun setDownloadStatus(downloadState: DownloadState) {
        requireView().findViewById<TextView>(R.id.statusText).setText(downloadState.statusTextId)
        requireView().findViewById<LinearLayout>(R.id.downloaderDashboard).visibility = if (downloadState.isDashboardVisible) VISIBLE else GONE
        requireView().findViewById<AppCompatButton>(R.id.pauseButton).visibility = if (downloadState.isPaused) GONE else VISIBLE
        requireView().findViewById<AppCompatButton>(R.id.resumeButton).visibility = if (downloadState.isPaused) VISIBLE else GONE
        requireView().findViewById<ProgressBar>(R.id.progressBar).isIndeterminate = downloadState.isIndeterminate
        requireView().findViewById<LinearLayout>(R.id.approveCellular).visibility = if (downloadState.showCellMessage) VISIBLE else GONE
    }

    override fun setDownloadProgress(info: DownloadProgressInfo) {
        requireView().findViewById<TextView>(R.id.progressAverageSpeed)
            .text = getString(R.string.kilobytes_per_second, info.speed)

        requireView().findViewById<TextView>(R.id.progressTimeRemaining)
            .text = getString(R.string.time_remaining, info.timeRemaining)

        // Max is set before progress because ProgressBar clamps progress to the current max; with
        // an old max of 100 and new values 5000 and 3000, setting progress first would store 100.
        requireView().findViewById<ProgressBar>(R.id.progressBar)
            .max = info.progressMax.toInt()

        requireView().findViewById<ProgressBar>(R.id.progressBar)
            .progress = info.progress.toInt()

        requireView().findViewById<TextView>(R.id.progressAsPercentage)
            .text = "${info.percent}%"

        requireView().findViewById<TextView>(R.id.progressAsFraction)
            .text = info.progressFraction
    }

    override fun showWifiSettings() {
        startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }

    /**
     * The size is passed as the format argument of the Downloading string shown as the header
     * title.
     */
    override fun showFileSize(size: Long) {
        requireView().findViewById<HeaderView>(R.id.headerView).setTitle(getString(R.string.Downloading, size))
    }

    /**
     * Only the write-permission dialog is handled, and only its positive and negative buttons; any
     * other alert id or button is ignored.
     */
    override fun onAlertButtonClicked(alertId: Int, buttonId: Int) {
        when (alertId) {
            writePermissionRequestDialog -> when (buttonId) {
                AlertFragment.POSITIVE_BUTTON_ID -> requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionRequestWriteStorage)
                AlertFragment.NEGATIVE_BUTTON_ID -> presenter.onWriteStoragePermissionRejected()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == permissionRequestWriteStorage) {
            // An empty result array, as when the request is interrupted, counts as a rejection;
            // only the first entry is read because a single permission was requested.
            val permissionGranted = grantResults.isNotEmpty() && grantResults[0] == PERMISSION_GRANTED
            if (permissionGranted){
                appModule.analytics.logEvent(WritePermissionConfirmed)
                logger.print("write_permission_confirmed")
                presenter.onWriteStoragePermissionConfirmed()
            } else {
                presenter.onWriteStoragePermissionRejected()
            }

        }
    }
}
