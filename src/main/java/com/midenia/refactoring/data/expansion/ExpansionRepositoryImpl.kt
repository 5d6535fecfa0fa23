/*
 * Implements the repository on top of the expansion downloader library and acts as the library's
 * client. startDownload asks the library whether a download is needed and, if so, creates a client
 * stub bound to ExpansionDownloaderService. The lifecycle hooks reconnect that stub on start and
 * disconnect it on stop. Once the stub is connected, onServiceConnected builds a proxy to the
 * remote service, which the pause and resume calls use. The library's state and progress callbacks
 * are forwarded into BehaviorSubjects that callers observe. Until a connection exists the proxy is
 * null, so pause does nothing and both resume methods only repeat the download check.
 */
package com.midenia.refactoring.data.expansion

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Messenger
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.midenia.refactoring.data.config.Config
import com.midenia.refactoring.presentation.launch.LaunchActivity
import com.google.android.vending.expansion.downloader.DownloadProgressInfo
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller
import com.google.android.vending.expansion.downloader.Helpers
import com.google.android.vending.expansion.downloader.IDownloaderClient
import com.google.android.vending.expansion.downloader.IDownloaderService
import com.google.android.vending.expansion.downloader.IStub
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException

class ExpansionRepositoryImpl(
    val context: Context,
    config: Config,
    lifecycle: Lifecycle
) : ExpansionRepository, LifecycleObserver, IDownloaderClient {

    /**
     * Only the main file is tracked; its version and expected size come from Config.
     */
    private val file = ExpansionFileInfo(true, config.expansionMainVersion, config.expansionMainSize)
    /**
     * This library-derived file name is used by both the readability check and the existence
     * check.
     */
    private val fileName = Helpers.getExpansionAPKFileName(context, file.isMain, file.version)
    private var downloaderClientStub: IStub? = null
    private var remoteService: IDownloaderService? = null

    /**
     * BehaviorSubjects replay their latest value, so a subscriber that arrives late still gets the
     * current state or progress.
     */
    private val downloadStateSubject = BehaviorSubject.create<Int>()
    private val downloadProgressSubject = BehaviorSubject.create<DownloadProgress>()

    init {
        // Registering here makes the annotated connect and disconnect run on the owner's start and
        // stop events.
        lifecycle.addObserver(this)
    }

    override fun getExpansionFileInfo(): ExpansionFileInfo {
        return file
    }

    override fun isExpansionFileReadable(): Boolean {
        val file = File(Helpers.generateSaveFileName(context, fileName))
        var result = true

        // Opening and closing a reader shows that the file exists and can be opened; a
        // FileNotFoundException is an IOException, so a missing file also yields false.
        try {
            BufferedReader(FileReader(file)).close()
        } catch (e: IOException) {
            result = false
        }

        return result
    }

    override fun isFileDelivered(): Boolean {
        // Checks that the file exists with the configured size; the final false asks the helper
        // not to delete the file on a size mismatch.
        return Helpers.doesFileExist(context, fileName, file.size, false)
    }

    override fun startDownload(): Boolean {
        val expIntent = Intent(context, LaunchActivity::class.java)
        expIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // The library keeps this pending intent so it can bring the user back to LaunchActivity;
        // FLAG_UPDATE_CURRENT reuses the intent for request code 0 and refreshes its extras.
        val pendingIntent = PendingIntent.getActivity(context, 0, expIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        // The result is NO_DOWNLOAD_REQUIRED when the file is already present; any other result
        // means the library has started, or will start, the service.
        val startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pendingIntent,
                                                                                    ExpansionDownloaderService::class.java)
        Log.v("Development", "startResult " + startResult)

        /* if start download is required, initialize downloader service communication */
        if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
            // A stub is created only when a download is needed; until then the lifecycle connect
            // and disconnect do nothing. A stub from an earlier call is disconnected before it is
            // replaced.
            downloaderClientStub?.disconnect(context)
            downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ExpansionDownloaderService::class.java)
            downloaderClientStub?.connect(context)
            return true
        }

        return false
    }

    override fun getDownloadState(): Observable<Int> {
        // Exposed with the Observable type, so callers subscribe to it rather than push values
        // into it.
        return downloadStateSubject
    }

    override fun getDownloadProgress(): Observable<DownloadProgress> {
        return downloadProgressSubject
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun connect() {
        Log.v("Development", "connect")
        downloaderClientStub?.connect(context)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun disconnect() {
        Log.v("Development", "disconnect")
        downloaderClientStub?.disconnect(context)
    }

    override fun onServiceConnected(m: Messenger?) {
        // The library calls this once the stub binds; passing the stub's messenger back lets the
        // service deliver state and progress callbacks to this object.
        remoteService = DownloaderServiceMarshaller.CreateProxy(m)
        remoteService?.onClientUpdated(downloaderClientStub?.messenger)
    }

    override fun onDownloadStateChanged(newState: Int) {
        Log.v("Development", "onDownloadStateChanged " + newState)

        // A fetching-URL state runs startDownload again, which repeats the library check and, if a
        // download is still needed, replaces and reconnects the stub.
        if (newState == IDownloaderClient.STATE_FETCHING_URL) {
            startDownload()
        }

        // Every state, fetching-URL included, is emitted after that handling.
        downloadStateSubject.onNext(newState)
    }

    override fun onDownloadProgress(progress: DownloadProgressInfo) {
        // This percentage is used only for logging and comes from integer division: 250 of 1000
        // gives 25.
        val overallPercent = progress.mOverallProgress * 100 / progress.mOverallTotal
        Log.v("Development", "onDownloadProgress " + overallPercent + "%")
        // The library's fields are copied into the app's own DownloadProgress type before they are
        // emitted.
        downloadProgressSubject.onNext(DownloadProgress(progress.mOverallTotal, progress.mOverallProgress,
                                                        progress.mTimeRemaining, progress.mCurrentSpeed))
    }

    override fun pauseDownload() {
        remoteService?.requestPauseDownload()
    }

    override fun resumeDownload() {
        // startDownload first ensures a stub exists and is connected; the continue request reaches
        // the service only if onServiceConnected has already set the proxy.
        startDownload()
        remoteService?.requestContinueDownload()
    }

    override fun resumeOnCell() {
        startDownload()
        // Cellular downloading is allowed before the continue request, so the resumed download may
        // use mobile data.
        remoteService?.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR)
        remoteService?.requestContinueDownload()
    }
}
