/*
 * A shared single-instance Runnable that plays the record_result_tips.mp3 sound through MediaUtil
 * when run.
 */
package com.baijiahulian.maodou.course

import com.baijiahulian.maodou.utils.MediaUtil

class TipsSoundTask : Runnable {
    companion object{


        val instance = TipsSoundTask()
    }

    override fun run() {
        MediaUtil.playMp3("record_result_tips.mp3",1)
    }

}
