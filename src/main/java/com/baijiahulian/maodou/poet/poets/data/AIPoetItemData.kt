package com.baijiahulian.maodou.poet.poets.data

import com.baijiahulian.maodou.poet.res.AIPoetAnimFile
import com.baijiahulian.maodou.poet.res.AIPoetAnimRes
import com.google.gson.annotations.SerializedName

/**
 * A poet of the list. The poet is also its own animation resource (package, URL, version), so
 * a finished download hands it on as it is. status 1 opens, 2 is not open yet; index is the
 * two-digit number shown on the card.
 */
class AIPoetItemData(
    @SerializedName("name")
    val name: String = "",
    @SerializedName("index")
    val index: String = "",
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("imageUrl")
    val imageUrl: String = "",
    @SerializedName("picUrl")
    val picUrl: String = "",
    @SerializedName("coverUrl")
    private val coverUrl: String = "",
    @SerializedName("voiceMap")
    private var voiceMap: HashMap<String, String>? = null
) : AIPoetAnimRes() {
    override val poetName: String
        get() = name

    /** The poet's animations, by name ("[[breath]]"), once the resource is unpacked. */
    val resources: Map<String, AIPoetAnimFile>
        get() = animMap

    fun getState(): Int = status

    fun getType(): String = index

    fun getImgUrl(): String = picUrl

    fun getCoverUrl(): String = coverUrl

    fun getAnimResId(): String = key

    fun getVoiceMap(): MutableMap<String, String> =
        voiceMap ?: HashMap<String, String>().also { voiceMap = it }
}
