package com.baijiahulian.maodou.data.vo

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/** The poem of a picture book, and the best score it was recited with (an extension course's main screen shows its stars). */
class PicturePoemInfo(val poem: PicturePoem = PicturePoem(), val score: Int = 0) : Serializable

/**
 * A picture book's poem: title, dynasty, author, picture, its lines joined by "|" (notail) and
 * one by one (contents), and the explanations of its words (interpretation).
 */
class PicturePoem(
    val title: String = "",
    val dynasty: String = "",
    val author: String = "",
    val imageUrl: String = "",
    val notail: String = "",
    val contents: MutableList<String> = mutableListOf(),
    val interpretation: ArrayList<PoemInterpretation> = arrayListOf()
) : Serializable {
    override fun toString(): String = "PicturePoem(title=$title, author=$author, notail=$notail)"
}

/** A word of a poem and what it means. */
class PoemInterpretation(val word: String = "", val meaning: String = "") : Parcelable, Serializable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(word)
        dest.writeString(meaning)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PoemInterpretation> {
        override fun createFromParcel(source: Parcel) = PoemInterpretation(source.readString().orEmpty(), source.readString().orEmpty())
        override fun newArray(size: Int) = arrayOfNulls<PoemInterpretation>(size)
    }
}
