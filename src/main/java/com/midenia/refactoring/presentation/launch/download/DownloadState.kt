/*
 * Holds the status string resource id and the visibility flags for one downloader state.
 */
package com.midenia.refactoring.presentation.launch.download

data class DownloadState(
    val statusTextId: Int,
    val isDashboardVisible: Boolean,
    val isPaused: Boolean,
    val isIndeterminate: Boolean,
    val showCellMessage: Boolean
)
