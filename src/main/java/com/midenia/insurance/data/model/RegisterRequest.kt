/*
 * Registration payload that Gson serializes under the listed SerializedName keys.
 */
package com.midenia.insurance.data.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so Kotlin also generates a no-argument constructor; only the two
 * name fields may be null.
 */
data class RegisterRequest(
    @SerializedName("email") val email: String = "",
    @SerializedName("password") val password: String = "",
    @SerializedName("first_name") val firstName: String? = null,
    @SerializedName("last_name") val lastName: String? = null,
    @SerializedName("remote_id") val remoteId: String = "",
    @SerializedName("provider") val provider: String = "",
    @SerializedName("XAPIKEY") val apiKey: String = ""
)
