package com.baijiahulian.maodou.data.vo

import android.os.Parcel
import android.os.Parcelable

/**
 * A course's special pop-up: whether to show it and its picture. The work result's share popup
 * (RecordResultShareDialog) reads popType (1 paid first lesson, 2 paid second lesson, 3 new lessons
 * finished, 4 reviews finished), shareType (1: one share button) and the two lesson counts.
 */
data class SpecialPopModel(
    var isShow: Int = 0,
    var imageUrl: String = "",
    var popType: Int = 0,
    var shareType: Int = 0,
    var newCourseCount: Int = 0,
    var reviewCourseCount: Int = 0,
    /** An invite-with-gift result: finishing shows the route popup of canBuyBean instead of the share popup. */
    var inviteGift: Boolean = false,
    var canBuyBean: CommonRouteDialogBean? = null
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(isShow)
        dest.writeString(imageUrl)
        dest.writeInt(popType)
        dest.writeInt(shareType)
        dest.writeInt(newCourseCount)
        dest.writeInt(reviewCourseCount)
        dest.writeInt(if (inviteGift) 1 else 0)
        dest.writeSerializable(canBuyBean)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SpecialPopModel> {
        override fun createFromParcel(source: Parcel): SpecialPopModel =
            SpecialPopModel(source.readInt(), source.readString() ?: "", source.readInt(), source.readInt(),
                source.readInt(), source.readInt(), source.readInt() == 1,
                source.readSerializable() as? CommonRouteDialogBean)

        override fun newArray(size: Int): Array<SpecialPopModel?> = arrayOfNulls(size)
    }
}
