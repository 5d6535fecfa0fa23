/*
 * A hazard holds one or more coordinate tracks, and its companion functions derive the hazard's
 * overall time window from them.
 */
package com.midenia.refactoring.data.hpt.video.model

import com.google.gson.annotations.SerializedName

data class Hazard(
    @SerializedName("coordinates")
    val coordinates: List<List<Coordinate>>
) {
    companion object {
        /**
         * Takes each track's first time and returns the smallest, so tracks starting at 1.5 and
         * 2.0 give 1.5; with no tracks it returns 0.0.
         */
        fun lowerBound(hazard: Hazard) =
            hazard.coordinates
                .map { coordinates -> coordinates.first().time }
                .minOrNull() ?: 0.0

        /**
         * Takes each track's last time and returns the largest, so tracks ending at 4.0 and 6.5
         * give 6.5.
         */
        fun upperBound(hazard: Hazard) =
            hazard.coordinates
                .map { coordinates -> coordinates.last().time }
                .maxOrNull() ?: 0.0
    }
}
