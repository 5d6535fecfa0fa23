/*
 * Ties a page to paragraph, section and page numbers held as plain integers.
 */
package com.midenia.refactoring.data.highway.model

data class Rule(val paragraph: Int, val section: Int, val pageNumber: Int, val page: Page)
