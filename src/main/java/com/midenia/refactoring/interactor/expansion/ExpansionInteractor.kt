/*
 * Declares the expansion file operations: synchronous checks and a start call, plus observable
 * download state and progress, with pause, resume and resume-on-cell commands.
 */
package com.midenia.refactoring.interactor.expansion

import com.midenia.refactoring.data.expansion.DownloadProgress
import com.midenia.refactoring.data.expansion.ExpansionFileInfo

import io.reactivex.Observable

/**
 * Expansion file state and download control.
 */
interface ExpansionInteractor {

    fun getExpansionFileInfo(): ExpansionFileInfo
    fun isExpansionFileReadable(): Boolean
    fun isFileDelivered(): Boolean
    fun startDownload(): Boolean

    fun getDownloadState(): Observable<Int>
    fun getDownloadProgress(): Observable<DownloadProgress>
    fun pauseDownload()
    fun resumeDownload()
    fun resumeOnCell()
}
