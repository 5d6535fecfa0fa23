/*
 * Names an expansion file by main flag and version, with its expected size in bytes.
 */
package com.midenia.refactoring.data.expansion

data class ExpansionFileInfo(val isMain: Boolean, val version: Int, val size: Long)
