/*
 * Serializable poet animation package record whose fields are bound to the Gson names given in its
 * annotations.
 */
package com.baijiahulian.maodou.poet.res

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class AIPoetAnimRes(
    @SerializedName("poetId")
    val poetId: Long = 0,
    @SerializedName("packageName")
    private val packageName: String = "",
    @SerializedName("resourceUrl")
    val poetResourceUrl: String = "",
    @SerializedName("version")
    val poetVersion: Long = 0,
    @SerializedName("animMap")
    var animMap: Map<String, AIPoetAnimFile> = HashMap()
): Serializable {
    open val poetName: String
        get() = packageName

    /**
     * Joins poetName and poetId with no separator, so the name "ab" with id 12 gives "ab12".
     */
    val key: String
        get() = poetName + poetId
}
