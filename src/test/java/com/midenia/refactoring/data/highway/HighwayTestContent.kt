package com.midenia.refactoring.data.highway

/**
 * src/test/assets/highway/encoded is src/test/highway/content.json (made-up pages) encrypted for the tests only:
 * openssl enc -aes-128-ecb -K $(printf %s HwTestOnlyKey016 | xxd -p) -in content.json -out encoded
 */
object HighwayTestContent {
    private const val KEY = "HwTestOnlyKey016"

    /** Sets Encryption's password to the tests' key; the app's code keeps its placeholder. */
    fun unlock() = Encryption::class.java.getDeclaredField("password").run {
        isAccessible = true
        set(Encryption, KEY)
    }
}
