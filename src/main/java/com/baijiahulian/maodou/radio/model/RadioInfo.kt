/*
 * Holds a nullable list of tracks; Serializable, as its RadioItemInfo items are.
 */
package com.baijiahulian.maodou.radio.model

import java.io.Serializable

/** The old radio's list. */
class RadioInfo : Serializable {
    var playList: ArrayList<RadioItemInfo>? = null

    override fun toString(): String = "RadioInfo(playList=$playList)"
}
