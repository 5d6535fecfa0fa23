/*
 * List row wrapping one video item with its display number, view type 2.
 */
package com.midenia.refactoring.presentation.hpt.videos

import com.midenia.refactoring.data.hpt.video.model.VideoItem

data class Clip(val data: VideoItem, val id: Int) : Item() {
    override val viewType: Int get() = 2
}
