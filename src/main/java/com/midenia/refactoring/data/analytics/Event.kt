/*
 * An analytics event: its name plus string attributes sent along with it.
 */
package com.midenia.refactoring.data.analytics

interface Event {
    val name: String
    val attributes: Map<String, String>
}
