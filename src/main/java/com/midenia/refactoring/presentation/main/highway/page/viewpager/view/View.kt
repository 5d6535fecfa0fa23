/*
 * One pager page's display: its content, jumping to an anchor, an external-URL message and opening
 * external URLs.
 */
package com.midenia.refactoring.presentation.main.highway.page.viewpager.view

import com.midenia.refactoring.data.highway.model.Page

interface View {
    fun showPage(page: Page)
    fun jumpToAnchor(anchor: String)
    fun showExternalUrlOpeningMessage(url: String)
    fun openExternalUrl(url: String)
}
