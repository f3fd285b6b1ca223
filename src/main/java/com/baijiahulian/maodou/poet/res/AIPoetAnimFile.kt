package com.baijiahulian.maodou.poet.res

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One Lottie animation of a poet's resource: its JSON file and the folder of its images, both
 * in the unpacked resource.
 */
class AIPoetAnimFile(
    @SerializedName("jsonPath")
    var jsonPath: String = "",
    @SerializedName("imagesPath")
    var imagesPath: String = ""
) : Serializable
