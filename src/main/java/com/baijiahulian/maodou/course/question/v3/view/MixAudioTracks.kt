/*
 * Folds a list of audio file paths into its first entry by mixing neighbouring files with FFmpeg,
 * from the end backwards. Each mixed result becomes the input to the next step.
 */
package com.baijiahulian.maodou.course.question.v3.view

import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.camera.utils.FFMpegUtil
import java.io.File

/**
 * 从后往前把相邻的两段音频合并，结果写回前一项
 */
internal suspend fun MutableList<String>.mixAudioTracks(tempOutputFolder:File){
        // For [a, b, c]: c and b mix into 2_temp.wav, stored at index 1. That file and a then mix
        // into 1_temp.wav, stored at index 0. An empty path, a missing file or a zero-length file
        // skips that pair, and index i-1 keeps its own path.
        for (i in this.size - 1 downTo 1) {
            if (this[i].isNotEmpty() && this[i - 1].isNotEmpty()) {
                val mixAudioList = ArrayList<String>()
                val au1 = File(this[i])
                val au2 = File(this[i - 1])
                if (au1.exists() && au2.exists() && au1.length()!=0L && au2.length()!=0L){
                    mixAudioList.add(this[i])
                    mixAudioList.add(this[i - 1])
                    // The index in the name keeps the outputs of one run from overwriting each
                    // other.
                    val file = File(tempOutputFolder.absolutePath + File.separator + i + "_temp.wav")
                    FFMpegUtil.mixAudio(mixAudioList, file.absolutePath ?: "")
                    this[i - 1] = file.absolutePath ?: ""
                }else{
                    XLog.d("QVideoReadPoemContainerView", "AU1 : ${!au1.exists()} || AU2 : ${!au2.exists()} || " +
                            " AU1 LENGTH : ${au1.length() == 0L} || AU2 LENGTH : ${au2.length() == 0L}")
                }


            }
        }
    }
