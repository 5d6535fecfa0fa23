package com.midenia.refactoring.data.highway

import android.os.Looper.getMainLooper
import com.midenia.theorytest.Injection
import org.robolectric.Shadows.shadowOf

/**
 * src/test/assets/highway/encoded is src/test/highway/content.json (made-up pages) encrypted for the tests only:
 * openssl enc -aes-128-ecb -K $(printf %s HwTestOnlyKey016 | xxd -p) -in content.json -out encoded
 */
object HighwayTestContent {
    private const val KEY = "HwTestOnlyKey016"

    /** Sets Encryption's password to the tests' key (the app's code keeps its placeholder) and drops a cached repo. */
    fun unlock() {
        Encryption::class.java.getDeclaredField("password").run { isAccessible = true; set(Encryption, KEY) }
        Injection::class.java.getDeclaredField("instance").run { isAccessible = true; set(null, null) }
    }

    /** Runs the main looper until what the io thread loaded has reached the screen. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(getMainLooper()).idle()
        }
    }
}
