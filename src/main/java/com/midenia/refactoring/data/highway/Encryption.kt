/*
 * Decrypts bundled bytes to UTF-8 text with AES. The public decrypt builds the key from a fixed
 * password on every call and passes it to the private overload.
 */
package com.midenia.refactoring.data.highway

import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object Encryption {

    // Key for the encrypted asset bundled with the app
    private var password = "<ENCRYPTION_PASSWORD>"

    private fun generateKey(password: String): SecretKey {
        // The password bytes are the raw key, so they must be 16, 24 or 32 bytes long, or cipher
        // init throws.
        return SecretKeySpec(password.toByteArray(), "AES")
    }

    fun decrypt(cipherText: ByteArray): String {
        val key: SecretKey = generateKey(password)
        return decrypt(cipherText, key)
    }

    private fun decrypt(cipherText: ByteArray, key: SecretKey): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key)
        // doFinal strips the PKCS5 padding, and it throws on a bad block length or bad padding.
        val plainText = cipher.doFinal(cipherText)
        return String(plainText, Charset.forName("UTF-8"))
    }
}
