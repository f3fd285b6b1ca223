package com.baijiahulian.maodou.radio.model

/** A poem-radio list, whole and split into songs and poems. */
class RadioPlayListResponse {
    var allList = ArrayList<RadioItemInfo>()
    var songList = ArrayList<RadioItemInfo>()
    var poetryList = ArrayList<RadioItemInfo>()

    override fun toString(): String = "RadioPlayListResponse(all=${allList.size}, song=${songList.size}, poetry=${poetryList.size})"
}
