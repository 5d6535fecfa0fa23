package com.midenia.refactoring.utils

import android.app.Activity
import android.content.Context
import com.midenia.refactoring.di.AppModule

/**
 * The same helpers as the extensions in Extensions.kt, for callers that pass the receiver as an
 * argument.
 */
fun appModule(context: Context): AppModule = context.appModule()

fun keepScreenAwake(activity: Activity, keep: Boolean) = activity.keepScreenAwake(keep)
