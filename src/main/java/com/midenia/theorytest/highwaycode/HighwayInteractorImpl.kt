/*
 * Passes each call straight to the repository, except page, which loads every paragraph and picks
 * one page out of them.
 */
package com.midenia.theorytest.highwaycode

import com.midenia.refactoring.data.highway.HighwayRepo
import com.midenia.refactoring.data.highway.model.Page
import com.midenia.refactoring.data.highway.model.Paragraph
import com.midenia.refactoring.data.highway.model.Rule

import io.reactivex.Single

class HighwayInteractorImpl(val repo: HighwayRepo) : HighwayInteractor {
    override fun paragraphs(): Single<List<Paragraph>> {
        return repo.paragraphs()
    }

    override fun search(text: String): Single<List<Rule>> {
        return repo.search(text)
    }

    override fun rule(ruleTitle: String): Single<Rule> {
        return repo.rule(ruleTitle)
    }

    override fun page(paragraph: Int, section: Int, page: Int): Single<Page> {
        // page(0, 1, 2) yields the third page of the second section of the first paragraph; an
        // index out of range makes the Single fail.
        return repo.paragraphs().map {
            it[paragraph].sections[section].pages[page]
        }
    }

}
