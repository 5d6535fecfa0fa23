/*
 * A time-stamped position and diameter, which Gson reads from the short JSON keys t, x, y and d.
 */
package com.midenia.refactoring.data.hpt.video.model

import com.google.gson.annotations.SerializedName

data class Coordinate(
    @SerializedName("t")
    val time: Double,
    @SerializedName("x")
    val x: Double,
    @SerializedName("y")
    val y: Double,
    @SerializedName("d")
    val diameter: Double,
)
