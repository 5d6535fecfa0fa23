/*
 * Gson maps the register reply's "response" flag and "msg" text.
 */
package com.midenia.insurance.data.model

import com.google.gson.annotations.SerializedName

data class RegisterResponse(
    @SerializedName("response") val isResponse: Boolean,
    @SerializedName("msg") val message: String
)
