/*
 * Extension helpers for runtime permissions, RxJava disposables, URL parsing, the keep-screen-on
 * flag, dependency lookup and date comparison. Several have plain-function twins with @JvmName
 * names so Java code can call them without extension syntax.
 */
package com.midenia.refactoring.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.midenia.refactoring.DeepRiverApplication
import com.midenia.refactoring.di.AppModule
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.net.URL
import java.util.Calendar

/**
 * Before Android M there are no runtime permissions, so any permission is treated as granted.
 */
fun Context.isPermissionGranted(permission: String) =
        android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/**
 * Lets callers write disposables += subscription to add to the composite.
 */
operator fun CompositeDisposable.plusAssign(other: Disposable) {
    this.add(other)
}

fun String.isMailtoURL() = startsWith("mailto")

/**
 * Any construction failure, such as a missing protocol or malformed text, yields null instead of
 * throwing.
 */
fun String.toURL(): URL? {
    return try {
        URL(this)
    } catch (ex: Exception) {
        return null
    }
}

fun Activity.keepScreenAwake(keep: Boolean) {
    if (keep)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    else
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}

/**
 * Requires the application context to be a DeepRiverApplication; any other application class makes
 * the cast throw ClassCastException.
 */
fun Context.appModule(): AppModule = (applicationContext as DeepRiverApplication).appModule

@JvmName("appModuleOf")
fun appModule(context: Context) = context.appModule()

@JvmName("keepScreenAwakeOf")
fun keepScreenAwake(activity: Activity, keep: Boolean) = activity.keepScreenAwake(keep)

/**
 * month is zero-based, as in Calendar (0 is January). The hour, minute, second and millisecond
 * stay at the current time, so the target is that day at about the present time of day.
 */
fun isBeforeDate(year: Int, month: Int, day: Int): Boolean {
    val c = Calendar.getInstance()
    val date = Calendar.getInstance()
    date.set(year, month, day)
    return c.before(date)
}
