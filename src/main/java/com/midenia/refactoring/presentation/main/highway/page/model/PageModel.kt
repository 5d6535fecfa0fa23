/*
 * Identifies one page by paragraph, section and page numbers plus an optional anchor, and is
 * Parcelable so it can pass through a Parcel.
 */
package com.midenia.refactoring.presentation.main.highway.page.model

import android.os.Parcel
import android.os.Parcelable

data class PageModel(val paragraph: Int,
                     val section: Int,
                     val page: Int,
                     val anchor: String?) : Parcelable {

    /**
     * Reads the fields in the order writeToParcel writes them, so changing one order without the
     * other mixes up the fields.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readString()
    )

    /**
     * If dest is null, every safe call is skipped and nothing is written.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int): Unit = with(dest) {
        this?.writeInt(paragraph)
        this?.writeInt(section)
        this?.writeInt(page)
        this?.writeString(anchor)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PageModel> = object : Parcelable.Creator<PageModel> {
            override fun createFromParcel(source: Parcel): PageModel = PageModel(source)
            override fun newArray(size: Int): Array<PageModel?> = arrayOfNulls(size)
        }
    }
}
