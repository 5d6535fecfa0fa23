/*
 * Exposes a video view's playback position, frame size and playing state.
 */
package com.midenia.hpt.ui

interface VideoViewWrapper {
    fun getCurrentPosition(): Int
    fun getVideoWidth(): Int
    fun getVideoHeight(): Int
    fun isPlaying(): Boolean
}
