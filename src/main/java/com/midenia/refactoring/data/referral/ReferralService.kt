package com.midenia.refactoring.data.referral

import android.app.Activity
import android.content.Intent
import android.net.Uri

import arrow.core.Either

interface ReferralService {
    /**
     * Right with the link to share, or Left with the reason it could not be made.
     */
    suspend fun makeDynamicLink(): Either<String, Uri>

    fun handleDynamicLink(intent: Intent, activity: Activity)
}
