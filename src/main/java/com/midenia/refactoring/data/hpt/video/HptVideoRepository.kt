/*
 * Declares the video data contract: synchronous lookups for sections and selected names, a
 * selection-change callback, and RxJava Single results for per-video info and durations.
 */
package com.midenia.refactoring.data.hpt.video

import com.midenia.refactoring.data.hpt.video.model.SectionItem
import com.midenia.refactoring.data.hpt.video.model.VideoInfo
import io.reactivex.Single

interface HptVideoRepository {
    fun isVideoBuildIn(): Boolean
    fun getSections(): List<SectionItem>
    fun getSelected(): List<String>
    fun onVideoSelectionChanged(name: String, isSelected: Boolean)
    fun getVideoInfo(name: String): Single<VideoInfo>
    fun getDurations(names: List<String>): Single<List<Float>>
}
