/*
 * Key-value settings store that reads and writes by key, either in an implicit default group or in
 * a named group. Reads take a fallback default, and removeGroup wipes one group as a whole.
 */
package com.midenia.refactoring.data.preferences

interface Preferences {
    fun booleanValue(key: String, default: Boolean = false): Boolean
    fun booleanValue(group: String, key: String, default: Boolean = false): Boolean
    fun intValue(key: String, default: Int = 0): Int
    fun intValue(group: String, key: String, default: Int = 0): Int
    fun stringValue(key: String, default: String = ""): String
    fun stringValue(group: String, key: String, default: String = ""): String
    fun <T> changeValue(key: String, value: T)
    fun <T> changeValue(group: String, key: String, value: T)
    fun removeGroup(group: String)
}
