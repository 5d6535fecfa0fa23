/*
 * A read-only content provider. It maps a URI's last path segment to the file of that name in the
 * app's cache directory and opens that file for reading; its authority is the package name plus
 * ".logs".
 */
package com.android.vending.expansion.zipfile.logger

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor

import java.io.File
import java.io.FileNotFoundException

/**
 * Serves the log file that Logger writes to the cache folder, so a mail app can attach it.
 */
class LogFileProvider : ContentProvider() {

    override fun onCreate() = true

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // A URI with no path segments has no file name, so it is reported as not found.
        val name = uri.lastPathSegment ?: throw FileNotFoundException(uri.toString())
        // Only the last segment is used, so any leading path segments are ignored.
        val file = File(context!!.cacheDir, name)
        if (!file.exists()) throw FileNotFoundException(uri.toString())
        // The file is always opened read-only, whatever mode the caller asks for.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /**
     * Every URI reports plain text, whichever file it names.
     */
    override fun getType(uri: Uri) = "text/plain"

    /**
     * There are no rows to query, and nothing can be inserted, updated or deleted.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    companion object {
        /**
         * URIs built with this authority reach the provider only if it is declared under the same
         * authority.
         */
        fun getAuthority(context: Context) = "${context.packageName}.logs"
    }
}
