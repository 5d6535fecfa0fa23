package com.midenia.refactoring.data.analytics

/**
 * An event that is only its name.
 */
open class SimpleEvent(override val name: String) : Event {
    override val attributes: Map<String, String>
        get() = emptyMap()
}
