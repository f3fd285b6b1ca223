/*
 * Builds the VidAuth playback source that the Aliyun player uses from a video id and play auth
 * token, with the region fixed to cn-beijing.
 */
package com.baijiahulian.maodou.utils

import com.aliyun.player.alivcplayerexpand.constants.GlobalPlayerConfig
import com.aliyun.player.source.Definition
import com.aliyun.player.source.VidAuth
import java.util.ArrayList

object VideoPlayUtils {

    fun createVidAuth(vid: String, playAuth: String):VidAuth{
        val vidAuth = VidAuth()
        vidAuth.vid = vid
        vidAuth.region = "cn-beijing"
        vidAuth.playAuth = playAuth
        // Auto definition is requested only when the global auto-switch setting is on; otherwise
        // no definition list is set.
        if (GlobalPlayerConfig.PlayConfig.mAutoSwitchOpen) {
            val definitionList: MutableList<Definition> = ArrayList()
            definitionList.add(Definition.DEFINITION_AUTO)
            vidAuth.definition = definitionList
        }
        return vidAuth
    }
}
