/*
 * Holds the formatted texts and scaled counts that the download screen shows for one progress
 * update.
 */
package com.midenia.refactoring.presentation.launch.download

data class DownloadProgressInfo(
    val speed: String,
    val timeRemaining: String,
    val progressMax: Long,
    val progress: Long,
    val percent: Long,
    val progressFraction: String
)
