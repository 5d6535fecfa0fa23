package com.midenia.insurance.data

import com.midenia.insurance.data.model.AuthRequest
import com.midenia.insurance.data.model.AuthResponse
import com.midenia.insurance.data.model.RegisterRequest
import com.midenia.insurance.data.model.RegisterResponse
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The insurer's account API; both calls post JSON and answer with "response" true or false.
 */
interface FinancialsApi {

    @POST("auth")
    fun auth(@Body request: AuthRequest): Single<AuthResponse>

    @POST("register")
    fun register(@Body request: RegisterRequest): Single<RegisterResponse>
}
