/*
 * Gson-mapped, serializable pop-up data that adds an image URL and an audio value, both defaulting
 * to empty, to the CommonPopWindow fields.
 */
package com.ixtavan.ei.config

import com.ixtavan.ei.common.http.CommonPopWindow
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PayPopBean(
        @field:SerializedName("imageUrl")
        val imageUrl: String = "",
        @field:SerializedName("audio")
        val audio: String = "") : CommonPopWindow(), Serializable {
    override fun toString(): String {
        return "PayPopBean(imageUrl='$imageUrl', audio='$audio') ${super.toString()}"
    }
}
