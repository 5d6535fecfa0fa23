/*
 * Adapts the library's DownloaderService to this app by returning the public key, the salt and the
 * alarm receiver class name that the service asks for.
 */
package com.midenia.refactoring.data.expansion

import com.google.android.vending.expansion.downloader.impl.DownloaderService

class ExpansionDownloaderService : DownloaderService() {

    private val BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY"

    private val SALT = byteArrayOf(
        1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
        16, 17, 18, 19, 20
    )

    override fun getPublicKey(): String {
        return BASE64_PUBLIC_KEY
    }

    override fun getSALT(): ByteArray {
        return SALT
    }

    override fun getAlarmReceiverClassName(): String {
        return ExpansionAlarmReceiver::class.java.name
    }
}
