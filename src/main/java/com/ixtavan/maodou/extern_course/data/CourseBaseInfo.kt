package com.ixtavan.maodou.extern_course.data

import android.os.Parcel
import android.os.Parcelable

/**
 * A course package to fetch and open: where it is downloaded from, where the zip goes, and the
 * title its unpacked resource is cached under.
 */
data class CourseBaseInfo(
    var courseId: Long = 0,
    var url: String = "",
    var zipPath: String? = null,
    var courseTitle: String = "",
    var version: Long = 0,
    var sessionId: String? = null,
    var reportName: String = "",
) : Parcelable {

    /** The name the unpacked course is stored and cached under. */
    val name: String?
        get() = courseTitle

    /** The address the cached resource was fetched from. */
    val resUrl: String
        get() = url

    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readString(),
        parcel.readString() ?: "",
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(courseId)
        parcel.writeString(url)
        parcel.writeString(zipPath)
        parcel.writeString(courseTitle)
        parcel.writeLong(version)
        parcel.writeString(sessionId)
        parcel.writeString(reportName)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CourseBaseInfo> {
        override fun createFromParcel(parcel: Parcel): CourseBaseInfo = CourseBaseInfo(parcel)

        override fun newArray(size: Int): Array<CourseBaseInfo?> = arrayOfNulls(size)
    }
}
