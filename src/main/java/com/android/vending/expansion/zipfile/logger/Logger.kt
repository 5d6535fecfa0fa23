/*
 * Stores log messages as one newline-joined string in the default shared preferences and later
 * shares that text through an ACTION_SEND intent. sendLogs first appends app version, device name
 * and API level to the stored text for the message body. It then writes the stored log, without
 * that suffix, to a cache file and attaches that file as a content URI. Each method that needs the
 * context returns early when it is null.
 */
package com.android.vending.expansion.zipfile.logger

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter

class Logger(val context: Context?) {

    private val key = "loggerPrefsKey"
    private val fileName = "logs.txt"

    /**
     * Each call reads the whole stored string and writes it back with the new line added, so "a"
     * followed by print("b") gives "a\nb". The very first message gets a leading newline because
     * the default is empty. The write is asynchronous because it uses apply.
     */
    fun print(message: String) {
        context ?: return
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val logs = prefs.getString(key, "")
        prefs.edit()
            .putString(key, logs + "\n" + message)
            .apply()
    }

    fun sendLogs() {
        context ?: return
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)

        var sendMessage = prefs.getString(key, "")
        sendMessage += "\nApp version ${getAppVersionName()}" +
                "Device ${getDeviceName()}" +
                "Api level ${Build.VERSION.SDK_INT}"

        // The file is written before the intent is built so that the attached URI refers to
        // current content.
        createCachedFile(context, sendMessage)

        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "plain/text"
        sendIntent.putExtra(
            Intent.EXTRA_EMAIL,
            arrayOf("support@company.example")
        )
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Logs")
        sendIntent.putExtra(
            Intent.EXTRA_TEXT,
            sendMessage
        )
        sendIntent.putExtra(
            Intent.EXTRA_STREAM,
            Uri.parse("content://${LogFileProvider.getAuthority(context)}/${fileName}")
        )
        context.startActivity(sendIntent)
    }

    private fun createCachedFile(context: Context, send: String) {
        // FileOutputStream truncates an existing file, so each send replaces the previous
        // contents.
        val file = File(context.cacheDir.toString() + File.separator + fileName)
        file.createNewFile()
        val fos = FileOutputStream(file)
        val osw = OutputStreamWriter(fos, "UTF8")
        val pw = PrintWriter(osw)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        pw.println(prefs.getString(key, ""))
        pw.flush()
        pw.close()
    }

    /**
     * Returns "name (code)", or an empty string when there is no context or the package lookup
     * fails.
     */
    private fun getAppVersionName(): String {
        context ?: return ""

        return try {
            "${context.packageManager.getPackageInfo(context.packageName, 0).versionName} (" +
                    "${context.packageManager.getPackageInfo(context.packageName, 0).versionCode})"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }


    private fun getDeviceName() = "${Build.MANUFACTURER} ${Build.MODEL}"

}
