/*
 * Application start-up: turns on crash reporting, initializes the Fresco image library, builds the
 * shared AppModule and sets up EmojiCompat with its bundled font.
 */
package com.midenia.refactoring

import android.content.Context

import androidx.emoji.bundled.BundledEmojiCompatConfig
import androidx.emoji.text.EmojiCompat
import androidx.multidex.MultiDexApplication

import com.crashlytics.android.Crashlytics
import com.midenia.refactoring.di.AppModule
import com.facebook.drawee.backends.pipeline.Fresco

import io.fabric.sdk.android.Fabric

class DeepRiverApplication : MultiDexApplication() {
    /**
     * Set only in onCreate; reading it earlier throws.
     */
    lateinit var appModule: AppModule
        private set

    override fun onCreate() {
        super.onCreate()
        Fabric.with(this, Crashlytics())
        Fresco.initialize(this)
        appModule = AppModule(this)
        EmojiCompat.init(BundledEmojiCompatConfig(this))
    }
}
