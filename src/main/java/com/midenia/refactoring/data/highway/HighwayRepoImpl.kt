/*
 * Reads an encrypted asset, decrypts it to JSON and parses it into paragraphs, then builds a
 * cached map from normalized titles to rules. Both Singles are cached, so the asset is read and
 * parsed only once for all subscribers. rule() and search() both work from that map.
 */
package com.midenia.refactoring.data.highway

import android.content.Context
import com.midenia.refactoring.data.highway.model.Paragraph
import com.midenia.refactoring.data.highway.model.Rule
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale

class HighwayRepoImpl(context: Context) : HighwayRepo {

    private val encoded = "highway/encoded"
    /**
     * Nothing is read until first subscription. In the rules map, toMap keeps the last pair for a
     * repeated key, so a paragraph name wins over a same-named section or page. Empty sections or
     * pages throw on index 0.
     */
    private val loadSingle = loadParagraphs(context)

    // Maps encoded page, section and paragraph titles to the rule they open
    private val rules = loadSingle.map { paragraphs ->
        paragraphs.map { paragraph ->
            paragraph.sections.map { section ->
                section.let { (title, number, content) ->
                    content.mapIndexed { index, page ->
                        encodePageTitle(page.shortTitle) to Rule(paragraph.id, number, index, page)
                    }.plus(encodeParagraphTitle(title) to Rule(paragraph.id, number, 0, content[0]))
                }
            }.flatten().plus(encodeParagraphTitle(paragraph.name) to Rule(paragraph.id, 0, 0, paragraph.sections[0].pages[0]))
        }.flatten().toMap()
    }.cache()

    override fun paragraphs() = loadSingle

    override fun rule(ruleTitle: String): Single<Rule> {
        // Only hyphens are removed here, so the caller must already pass an encoded title: "a-b"
        // matches key "ab".
        val key = ruleTitle.replace("-", "")
        return rules.flatMap { rules ->
            if (rules.containsKey(key)) Single.just(rules[key]!!) else Single.error(RuntimeException("Rule not found"))
        }
    }

    override fun search(text: String): Single<List<Rule>> {
        // contains("") is true for all text, so an empty query is answered here with no results.
        if (text.isEmpty()) return Single.just(emptyList())
        // A page stored under several keys appears once per key.
        return rules.map { rules ->
            rules.values.filter { rule -> rule.page.noHtml.contains(text, true) }
        }
    }

    private fun loadParagraphs(context: Context): Single<List<Paragraph>> {
        // defer delays the asset read until subscription, which runs on the io scheduler.
        return Single.defer {
            val input = context.assets.open(encoded)
            val buffer = input.readBytes()
            input.close()
            val json = Encryption.decrypt(buffer)
            // The anonymous TypeToken keeps the generic List<Paragraph> type for Gson at runtime.
            Single.just(Gson().fromJson<List<Paragraph>>(json, object : TypeToken<List<Paragraph>>() {}.type))
        }
            .cache()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Page titles only lose spaces, and their punctuation is kept.
     */
    private fun encodePageTitle(title: String) = title.lowercase(Locale.getDefault()).replace(" ", "")
    /**
     * Example: "Sec. 1 (a), b" becomes "sec1ab".
     */
    private fun encodeParagraphTitle(title: String) =
        title.lowercase(Locale.getDefault()).replace(",", "").replace(".", "").replace("(", "").replace(")", "")
            .replace(" ", "")
}
