/*
 * Declares reactive reads of highway code content: all paragraphs, a rule search by text, one rule
 * by title and one page by three indices.
 */
package com.midenia.theorytest.highwaycode

import com.midenia.refactoring.data.highway.model.Page
import com.midenia.refactoring.data.highway.model.Paragraph
import com.midenia.refactoring.data.highway.model.Rule

import io.reactivex.Single

interface HighwayInteractor {
    fun paragraphs(): Single<List<Paragraph>>

    fun search(text: String): Single<List<Rule>>

    fun rule(ruleTitle: String): Single<Rule>

    fun page(paragraph: Int, section: Int, page: Int): Single<Page>
}
