/*
 * A named section that groups clips, which may be videos or advertisements.
 */
package com.midenia.refactoring.data.hpt.video.model

data class SectionItem(
    val name: String,
    val clips: List<ClipItem>
)
