/*
 * A named video entry in a clip list, carrying flags for whether it is locked and whether it is
 * selected.
 */
package com.midenia.refactoring.data.hpt.video.model

data class VideoItem(
    val name: String,
    val isLocked: Boolean,
    val isSelected: Boolean
) : ClipItem
