/*
 * Login payload that Gson turns into JSON under the SerializedName keys rather than the property
 * names.
 */
package com.midenia.insurance.data.model

import com.google.gson.annotations.SerializedName

data class AuthRequest(
    @SerializedName("e") val email: String,
    @SerializedName("pw") val password: String,
    @SerializedName("XAPIKEY") val apiKey: String,
    @SerializedName("remote_id") val remoteId: String,
    @SerializedName("provider") val provider: String
)
