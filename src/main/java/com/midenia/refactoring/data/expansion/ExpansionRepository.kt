/*
 * Contract for checking, starting and controlling the expansion file download; state and progress
 * arrive as Observables, while pause and resume act on the running download.
 */
package com.midenia.refactoring.data.expansion

import io.reactivex.Observable

interface ExpansionRepository {
    /* Returns true, if the download was started, false otherwise */
    fun startDownload(): Boolean

    fun getExpansionFileInfo(): ExpansionFileInfo
    fun isExpansionFileReadable(): Boolean
    fun isFileDelivered(): Boolean

    fun getDownloadState(): Observable<Int>
    fun getDownloadProgress(): Observable<DownloadProgress>

    fun pauseDownload()
    fun resumeDownload()
    fun resumeOnCell()
}
