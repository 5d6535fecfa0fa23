/*
 * Holds one page's short and long titles plus its HTML and non-HTML text.
 */
package com.midenia.refactoring.data.highway.model

data class Page(val shortTitle: String, val html: String, val longTitle: String, val noHtml: String)
