/*
 * Provides a UUID string loaded lazily from preferences on first access and cached after that.
 */
package com.midenia.refactoring.data.device

import com.midenia.refactoring.data.preferences.Preferences
import java.util.UUID

class DeviceServiceImpl(private val preferences: Preferences) : DeviceService {
    private val uuidKey = "uuidKey"

    override val uuid: String by lazy {
        var uuid = preferences.stringValue(uuidKey, "")
        // An empty stored value means none is saved yet, so a random one is generated and
        // persisted.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString()
            preferences.changeValue(uuidKey, uuid)
        }
        uuid
    }
}
