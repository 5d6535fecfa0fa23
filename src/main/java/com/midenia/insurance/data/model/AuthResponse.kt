/*
 * Login reply that Gson fills from JSON; the "response" flag lands in isResponse and "msg" in
 * message.
 */
package com.midenia.insurance.data.model

import com.google.gson.annotations.SerializedName

data class AuthResponse(
    @SerializedName("response") val isResponse: Boolean,
    @SerializedName("msg") val message: String,
    @SerializedName("code") val code: Int,
    @SerializedName("autologin") val autologin: String,
    @SerializedName("uuid") val uuid: String
)
