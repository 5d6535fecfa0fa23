/*
 * A broadcast receiver that passes each intent it receives to the expansion downloader library,
 * naming ExpansionDownloaderService as the service to start.
 */
package com.midenia.refactoring.data.expansion

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller

/**
 * Restarts the download service when the downloader's alarm fires.
 */
class ExpansionAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The library decides from the intent whether the service needs to run.
        DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloaderService::class.java)
    }
}
