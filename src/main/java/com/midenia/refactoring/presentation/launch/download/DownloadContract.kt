/*
 * Defines the contract between the download screen and its presenter. The presenter receives
 * button clicks and write-permission outcomes. The view renders the file size, progress and state,
 * opens Wi-Fi settings and asks for storage permission.
 */
package com.midenia.refactoring.presentation.launch.download

import com.midenia.refactoring.presentation.base.BasePresenter
import com.midenia.refactoring.presentation.base.BaseView

interface DownloadContract {

    interface View : BaseView {
        fun showFileSize(size: Long)
        fun setDownloadProgress(info: DownloadProgressInfo)
        fun setDownloadStatus(downloadState: DownloadState)
        fun showWifiSettings()
        /**
         * Either answer comes back through onWriteStoragePermissionConfirmed or
         * onWriteStoragePermissionRejected.
         */
        fun requestWriteStoragePermission()
    }

    interface Presenter : BasePresenter {
        fun onPauseClicked()
        fun onResumeClicked()
        fun onResumeOnCellClicked()
        fun onWifiSettingsClicked()
        fun onWriteStoragePermissionConfirmed()
        fun onWriteStoragePermissionRejected()
    }
}
