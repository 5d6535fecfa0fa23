/*
 * One topic parsed from the asset; questions point at it through its id.
 */
package com.midenia.refactoring.data.questions.provider.model

import com.google.gson.annotations.SerializedName

data class Topic(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("picture") val picture: String
)
