/*
 * Gson model for one video's metadata, which holds its name, its duration, the hazards it contains
 * and its explanation text.
 */
package com.midenia.refactoring.data.hpt.video.model

import com.google.gson.annotations.SerializedName

data class VideoInfo(
    @SerializedName("name")
    val name: String,
    @SerializedName("duration")
    val duration: Float,
    @SerializedName("hazards")
    val hazards: List<Hazard>,
    @SerializedName("explanation")
    val explanation: String,
    @SerializedName("important")
    val important: String?
)
