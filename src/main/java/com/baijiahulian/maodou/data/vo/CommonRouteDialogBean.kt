package com.baijiahulian.maodou.data.vo

import android.os.Parcel
import android.os.Parcelable
import com.ixtavan.ei.common.http.CommonPopWindow
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A popup that leads somewhere in the app (an ad, an activity): what it shows (picture, video,
 * voice, button), where its button goes (route or url), whether it can be closed and asks the
 * parent first, where it was shown from and whether the user tapped it.
 */
class CommonRouteDialogBean : Serializable, Parcelable {
    @SerializedName("url")
    var url: String? = null

    @SerializedName("imgUrl")
    var imgUrl: String? = null

    @SerializedName("route")
    var route: String? = null

    @SerializedName("mediaType")
    var mediaType: Int = 0

    @SerializedName("videoUrl")
    var videoUrl: String? = null

    @SerializedName("voiceUrl")
    var voiceUrl: String? = null

    @SerializedName("buttonText")
    var buttonText: String? = null

    @SerializedName("closeButton")
    var closeButton: Int = 1

    @SerializedName("entranceMode")
    var entranceMode: String? = null

    @SerializedName("showParentVerify")
    var showParentVerify: Int = 0

    @SerializedName("showFrom")
    var showFrom: Int = 0

    @SerializedName("isClicked")
    var isClicked: Boolean = false

    @SerializedName("activityId")
    var activityId: Int = 0

    @SerializedName("courseInfo")
    var courseInfo: CourseInfo? = null

    /** Where a tap goes: 0 nowhere, 1 an app route, 2 a mini program, 3 an H5 page, 4 the channel check. */
    @SerializedName("to")
    var to: Int = 0

    @SerializedName("lottieUrl")
    var lottieUrl: String? = null

    /** The mini program's version (0 release, 1 development, 2 trial) and its original id. */
    @SerializedName("miniEnv")
    var miniEnv: Int? = null

    @SerializedName("miniAppKey")
    var miniAppKey: String? = null

    @SerializedName("doActionImmediately")
    var doActionImmediately: Boolean = false

    @SerializedName("pictureNumber")
    var pictureNumber: Int? = null

    @SerializedName("isFirstClass")
    var isFirstClass: Boolean = false

    @SerializedName("closeShowParentVerify")
    var closeShowParentVerify: Int = 0

    /** 2: the Lottie fills the screen. */
    @SerializedName("needFullScreen")
    var needFullScreen: Int = 0

    /** The home's kind of popup: 1 buy, 2 test course, 3 mini program, 4 new badge, 6 get course. */
    @SerializedName("type")
    var type: Int = 0

    /** Where it may show, comma-separated: "1" when the home loads, "2" on a locked course. */
    @SerializedName("scene")
    var scene: String = ""

    @SerializedName("buyUrl")
    var buyUrl: String? = null

    @SerializedName("bgUrl")
    var bgUrl: String? = null

    @SerializedName("btnText")
    var btnText: String? = null

    @SerializedName("wechatScheme")
    var wechatScheme: String? = null

    @SerializedName("achievement")
    var achievement: Achievement = Achievement()

    /** The badge a type-4 popup announces. */
    class Achievement(@SerializedName("value") var value: Int = 0) : Serializable

    /** Kept as MMKV keeps a Parcelable: the bean's JSON in the parcel. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Gson().toJson(this))
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CommonRouteDialogBean> {
        override fun createFromParcel(source: Parcel): CommonRouteDialogBean =
            Gson().fromJson(source.readString(), CommonRouteDialogBean::class.java)

        override fun newArray(size: Int): Array<CommonRouteDialogBean?> = arrayOfNulls(size)
    }

    /** Makes the dialog bean of a popup the backend sent. */
    object CONVERTER {
        fun convert(pop: CommonPopWindow): CommonRouteDialogBean = CommonRouteDialogBean().apply {
            url = pop.url
            imgUrl = pop.imgUrl
            route = pop.route
            mediaType = pop.mediaType
            videoUrl = pop.mediaUrl
            voiceUrl = pop.voiceUrl
            buttonText = pop.buttonText
            closeButton = pop.closeButton
            entranceMode = pop.entranceMode.toString()
            showParentVerify = pop.showParentVerify
            to = pop.to
        }
    }
}
