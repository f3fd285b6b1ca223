/*
 * Each time a MediaPlayer completes, plays a randomly chosen result sound; one shared instance
 * serves every player.
 */
package com.baijiahulian.maodou.course

import android.media.MediaPlayer
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.utils.MediaUtil
import java.util.Random

class RandomPoemCompletionListener : MediaPlayer.OnCompletionListener {

    companion object {
        val instance = RandomPoemCompletionListener()
    }

    override fun onCompletion(player: MediaPlayer) {
        //随机播放诗词
        val num = Random().nextInt(3)
        XLog.d("ReciteRecordResultActivity", "随机数：$num")
        // nextInt(3) yields 0, 1 or 2; 0 is out of range and maps to 01, so 0 and 1 play 01 and 2
        // plays 02.
        val audioName = if (num > 3 || num < 1) "recite_read_poem_result_01.mp3" else "recite_read_poem_result_0$num.mp3"
        MediaUtil.playMp3(audioName, 1)
    }
}
