/*
 * Implements ExpansionInteractor by passing each call straight to ExpansionRepository. It adds no
 * state, caching or threading of its own, and returns the repository's observables as they are.
 */
package com.midenia.refactoring.interactor.expansion

import com.midenia.refactoring.data.expansion.ExpansionRepository

import io.reactivex.Observable

class ExpansionInteractorImpl(private val expansionRepository: ExpansionRepository) : ExpansionInteractor {
    override fun isFileDelivered(): Boolean = expansionRepository.isFileDelivered()

    override fun getExpansionFileInfo() = expansionRepository.getExpansionFileInfo()

    override fun isExpansionFileReadable() = expansionRepository.isExpansionFileReadable()

    /**
     * Returns the repository's Boolean. Callers must check isFileDelivered themselves, because
     * this call does not check it first.
     */
    override fun startDownload() = expansionRepository.startDownload()

    override fun getDownloadState(): Observable<Int> = expansionRepository.getDownloadState()

    override fun getDownloadProgress() = expansionRepository.getDownloadProgress()

    override fun pauseDownload() = expansionRepository.pauseDownload()
    override fun resumeDownload() = expansionRepository.resumeDownload()

    /**
     * Any effect of these commands on the state and progress streams comes from the repository
     * alone.
     */
    override fun resumeOnCell() = expansionRepository.resumeOnCell()
}
