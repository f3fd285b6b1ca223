package com.baijiahulian.maodou.course.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import java.io.Serializable

/**
 * A course package to fetch and open: its course id, the url it is downloaded from, where the zip
 * goes, the key its unpacked resource is cached under, and its version. It travels between the
 * screens as a Parcelable (its JSON).
 */
data class CourseBaseInfo(
    var courseId: Int = 0,
    var url: String = "",
    var zipPath: String = "",
    var courseKey: String = "",
    var version: Long = 0
) : Serializable, Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CourseBaseInfo> {
        override fun createFromParcel(parcel: Parcel): CourseBaseInfo =
            Gson().fromJson(parcel.readString(), CourseBaseInfo::class.java)

        override fun newArray(size: Int): Array<CourseBaseInfo?> = arrayOfNulls(size)
    }
}
