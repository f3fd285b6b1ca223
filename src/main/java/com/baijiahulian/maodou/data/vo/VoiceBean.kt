package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A tip the home plays or shows when a course can't be opened yet; a course names it by index.
 */
class VoiceBean(
    @SerializedName("voiceUrl") var voiceUrl: String = "",
    @SerializedName("text") var text: String = ""
) : Serializable
