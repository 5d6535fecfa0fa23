/*
 * Exposes a device identifier as a string, through the uuid property.
 */
package com.midenia.refactoring.data.device

interface DeviceService {
    val uuid: String
}
