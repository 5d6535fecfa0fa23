/*
 * Source of video metadata and of sections, each a clip-name list paired with its locked flag.
 */
package com.midenia.refactoring.data.hpt.video

import com.midenia.refactoring.data.hpt.video.model.VideoInfo
import io.reactivex.Single

interface VideoProvider {
    val videos: Single<Map<String, VideoInfo>>

    val clips: List<String>
    val sections: List<Pair<List<String>, Boolean>>
}
