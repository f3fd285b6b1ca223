package com.baijiahulian.maodou.course.review_class

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * A poem card of the memory review: the card (id), the lesson it comes from (lessonId, its course
 * and level), its poem and picture, the bundle the memory game plays it from (resourceUrl, a new
 * bundle at each updateTime), and how it was reviewed. isSelected marks the card picked on screen.
 * It travels between the screens as a Parcelable (its JSON).
 */
data class CardBean(
    var id: Int = 0,
    var name: String = "",
    var level: Int = 0,
    var lessonId: Int = 0,
    var courseName: String = "",
    var poem: String = "",
    var imageUrl: String = "",
    var resourceUrl: String = "",
    var updateTime: Long = 0,
    var reviewCount: Int = 0,
    var lastReviewTime: String = "",
    var isSelected: Boolean = false,
    // the review recite: the card's recite question (its session and question) and the stars it got
    var cardId: Int = 0,
    var sessionId: Int = 0,
    var questionId: Int = 0,
    var star: Int = 0
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CardBean> {
        override fun createFromParcel(parcel: Parcel): CardBean = Gson().fromJson(parcel.readString(), CardBean::class.java)

        override fun newArray(size: Int): Array<CardBean?> = arrayOfNulls(size)
    }
}
