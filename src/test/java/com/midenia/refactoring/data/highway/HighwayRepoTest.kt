/*
 * Checks the highway-code interactor over the repo that reads the tests' encrypted content. setUp
 * unlocks that content and clears any cached repo before building a fresh interactor. Each test
 * blocks on the Single results through the local get helper, which pumps the main looper until a
 * value or an error arrives. The tests cover the paragraph and section listing, rule lookup by
 * title, and case-insensitive search.
 */
package com.midenia.refactoring.data.highway

import com.midenia.theorytest.highwaycode.HighwayInteractor
import com.midenia.theorytest.highwaycode.HighwayInteractorImpl
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HighwayRepoTest {

    private lateinit var interactor: HighwayInteractor

    @Before
    fun setUp() {
        // Must run before the repo is built, so the repo decrypts with the tests' key and does not
        // reuse a repo cached by an earlier test.
        HighwayTestContent.unlock()
        interactor = HighwayInteractorImpl(HighwayRepoImpl(RuntimeEnvironment.getApplication()))
    }

    /**
     * Subscribes with a TestObserver and waits up to waitFor's ten-second limit. It fails the test
     * on an error and otherwise returns the first value.
     */
    private fun <T> Single<T>.get(): T {
        val result = test()
        HighwayTestContent.waitFor { result.valueCount() + result.errorCount() > 0 }
        return result.assertNoErrors().values()[0]
    }

    @Test
    fun listsParagraphsAndSections() {
        val paragraphs = interactor.paragraphs().get()
        assertEquals(listOf("Walking (1 to 3)", "Cycling"), paragraphs.map { it.name })
        assertEquals(listOf("Paths", "Crossings"), paragraphs[0].sections.map { it.name })
        // page takes paragraph, section and page indices: paragraph 0, section 1 (Crossings), page
        // 0 is Rule 3.
        assertEquals("Rule 3", interactor.page(0, 1, 0).get().shortTitle)
    }

    @Test
    fun findsRuleByTitleWithDashes() {
        val rule = interactor.rule("rule-2").get()
        // "rule-2" resolves to paragraph 0, section 0, page 1, so the dash in the query doesn't
        // stop the match.
        assertEquals(listOf(0, 0, 1), listOf(rule.paragraph, rule.section, rule.pageNumber))
        // paragraph and section titles lead to their first page
        assertEquals("Rule 1", interactor.rule("walking1to3").get().page.shortTitle)
        assertEquals("Rule 3", interactor.rule("crossings").get().page.shortTitle)
        // An unknown title ends in an error rather than a value, so this waits on the error count
        // instead of using get.
        interactor.rule("rule-9").test().also { HighwayTestContent.waitFor { it.errorCount() > 0 } }
            .assertErrorMessage("Rule not found")
    }

    @Test
    fun searchIgnoresCase() {
        val titles = interactor.search("PATH").get().map { it.page.longTitle }.distinct()
        // distinct folds repeated hits on one page. Rule 4 matches although its title lacks the
        // word, so search looks beyond titles.
        assertEquals(listOf("Rule 1: Use the path", "Rule 4: Lights"), titles)
        assertEquals(interactor.search("path").get(), interactor.search("PATH").get())
        // An empty query yields an empty list, not every page.
        assertEquals(emptyList<Any>(), interactor.search("").get())
    }
}
