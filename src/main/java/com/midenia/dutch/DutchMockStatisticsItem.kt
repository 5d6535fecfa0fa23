/*
 * Holds three part percentages and a time value as one record.
 */
package com.midenia.dutch

data class DutchMockStatisticsItem(
        val partOnePercent: Long,
        val partTwoPercent: Long,
        val partThreePercent: Long,
        val time: Long)
