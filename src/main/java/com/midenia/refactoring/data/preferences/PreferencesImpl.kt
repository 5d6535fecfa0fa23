/*
 * Backs Preferences with Android SharedPreferences. Each group name maps to its own private
 * preferences file, while the reserved name defaultPreferences maps to the app's default shared
 * preferences. The one-argument overloads delegate to the group overloads with that reserved name,
 * so every read and write passes through sharedPreferences(group). Files for other groups are
 * opened on first use and cached for the life of this object. Writes use apply(), which updates
 * memory at once and saves to disk asynchronously.
 */
package com.midenia.refactoring.data.preferences

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class PreferencesImpl(val context: Context) : Preferences {

    /**
     * Reserved group name: a caller passing this exact string as a group also gets the default
     * store, not a file with this name.
     */
    private val defaultPreferences = "defaultPreferences"

    private val defaultSharedPreferences
            = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Filled only by sharedPreferences(). Entries are never removed, even by removeGroup, which
     * clears a store's contents but keeps it cached.
     */
    private val sharedPreferencesMap = mutableMapOf<String, SharedPreferences>()

    override fun booleanValue(key: String, default: Boolean) =
            booleanValue(defaultPreferences, key, default)

    override fun booleanValue(group: String, key: String, default: Boolean) =
            sharedPreferences(group).getBoolean(key, default)

    override fun intValue(key: String, default: Int)
            = intValue(defaultPreferences, key, default)

    override fun intValue(group: String, key: String, default: Int)
            = sharedPreferences(group).getInt(key, default)

    override fun stringValue(key: String, default: String) =
            stringValue(defaultPreferences, key, default)

    /**
     * getString is typed String? in Kotlin, so the elvis keeps this method's return type non-null.
     */
    override fun stringValue(group: String, key: String, default: String) =
            (sharedPreferences(group).getString(key, default) ?: default)

    override fun <T> changeValue(key: String, value: T)
            = changeValue(defaultPreferences, key, value)

    /**
     * Dispatches on the runtime type of value. For example, changeValue("g", "k", 3L) matches no
     * branch because a Long is not an Int, so nothing is written. Each branch opens and applies
     * its own editor.
     */
    override fun <T> changeValue(group: String, key: String, value: T) {
        when (value) {
            is Boolean -> sharedPreferences(group).edit().putBoolean(key, value).apply()
            is Int -> sharedPreferences(group).edit().putInt(key, value).apply()
            is String -> sharedPreferences(group).edit().putString(key, value).apply()
        }
    }

    /**
     * Clears every key in the group's store. For the reserved group, this wipes the app's default
     * shared preferences.
     */
    override fun removeGroup(group: String) = sharedPreferences(group)
            .edit().clear().apply()

    /**
     * getOrPut opens each group's file once per name. MODE_PRIVATE limits the file to this app.
     */
    private fun sharedPreferences(group: String) =
            if (group == defaultPreferences) defaultSharedPreferences
            else sharedPreferencesMap.getOrPut(group) {
                context.getSharedPreferences(group, Context.MODE_PRIVATE)
            }
}
