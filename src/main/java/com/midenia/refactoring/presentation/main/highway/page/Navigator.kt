/*
 * Closes the page or opens one at a paragraph, section, page and optional anchor.
 */
package com.midenia.refactoring.presentation.main.highway.page

interface Navigator {
    fun closePage()
    fun openPage(paragraph: Int, section: Int, page: Int, anchor: String?)
}
