/*
 * Asynchronous access to highway code content: all paragraphs, one rule looked up by its title,
 * and the rules that match a search text.
 */
package com.midenia.refactoring.data.highway

import com.midenia.refactoring.data.highway.model.Paragraph
import com.midenia.refactoring.data.highway.model.Rule
import io.reactivex.Single

interface HighwayRepo {
    fun paragraphs(): Single<List<Paragraph>>

    fun rule(ruleTitle: String): Single<Rule>

    fun search(text: String): Single<List<Rule>>
}
