/*
 * Lets a PoemCard cross a Parcel: writeToParcel flattens its six fields, and CREATOR rebuilds the
 * card through the Parcel constructor.
 */
package com.baijiahulian.maodou.data.vo

import android.os.Parcel
import android.os.Parcelable

/**
 * A poem card earned in a session: its type (1 not yet active, 2 active), the picture shown for it
 * and its poem.
 */
data class PoemCard(
    var type: Int = 0,
    var cardUrl: String = "",
    var curPoemId: Int = 0,
    var id: Int = 0,
    var name: String = "",
    var status: Int = 0
) : Parcelable {

    /**
     * Reads the fields back in exactly the order writeToParcel writes them (type, cardUrl,
     * curPoemId, id, name, status), and a null string comes back as an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeString(cardUrl)
        parcel.writeInt(curPoemId)
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(status)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PoemCard> {
        override fun createFromParcel(parcel: Parcel): PoemCard = PoemCard(parcel)

        /**
         * Returns an array of nulls of the given size, which the caller fills with cards.
         */
        override fun newArray(size: Int): Array<PoemCard?> = arrayOfNulls(size)
    }
}
