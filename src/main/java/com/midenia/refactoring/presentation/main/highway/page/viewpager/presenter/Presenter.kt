/*
 * Events of one pager page: lifecycle, link taps, load end, confirmed external opening.
 */
package com.midenia.refactoring.presentation.main.highway.page.viewpager.presenter

interface Presenter {
    fun onResume()
    fun onPause()
    fun onUrlClicked(url: String)
    fun onPageFinished()
    fun onExternalUrlOpeningConfirm(url: String)
}
