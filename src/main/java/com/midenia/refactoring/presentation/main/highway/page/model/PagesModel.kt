/*
 * Pairs the list of pages with the currently selected item.
 */
package com.midenia.refactoring.presentation.main.highway.page.model

data class PagesModel(
        val pages: List<PageModel>,
        val currentItem: Int
)
