/*
 * Immutable snapshot of expansion download totals, progress, remaining time and speed.
 */
package com.midenia.refactoring.data.expansion

data class DownloadProgress(
    val overallTotal: Long,
    val overallProgress: Long,
    val timeRemaining: Long,
    val currentSpeed: Float
)
