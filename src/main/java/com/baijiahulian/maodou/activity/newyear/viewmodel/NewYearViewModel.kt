/*
 * Wraps an INewYearRepo for the new-year activity screens. The two query methods pass the current
 * user's id from AuthManager to the repo, run the result through ApiTransformer and return the
 * Observable for the caller to subscribe to. uploadToOss makes no network call itself; it builds
 * two Intents that differ only in the bundle's type value (4, then 5) and hands both to
 * MediaTaskService through JobIntentService with job id 1.
 */
package com.baijiahulian.maodou.activity.newyear.viewmodel

import android.content.Intent
import android.os.Bundle

import androidx.core.app.JobIntentService

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.widget.common.AppContextHolder
import com.baijiahulian.maodou.activity.newyear.bean.NewYearOpusIdBean
import com.baijiahulian.maodou.activity.newyear.bean.NewYearWorkList
import com.baijiahulian.maodou.activity.newyear.repo.INewYearRepo
import com.baijiahulian.maodou.course.service.MediaTaskService

import io.reactivex.Observable

class NewYearViewModel(private val repo: INewYearRepo): BaseViewModel(){

    fun getVideoWorks(): Observable<NewYearWorkList>{
        return repo.getVideoWorks(AuthManager.instance.userId)
                .compose(ApiTransformer())
    }


    fun getOpusId(activityId: Int): Observable<NewYearOpusIdBean> {
        return repo.getOpusId(AuthManager.instance.userId, activityId)
                .compose(ApiTransformer())
    }


    /**
     * Queues two media tasks for the same opusId, one per type value. Nothing is queued when
     * AppContextHolder has no application, and no result or error is reported back to the caller.
     */
    fun uploadToOss(opusId: Int) {
        val pushToQueue = Intent()
        val videoInfoBundle = Bundle()
        videoInfoBundle.putString("task", "mix_video")// 视频混音（合成）需要传输的
        videoInfoBundle.putBoolean("task_need_delete", false)
        videoInfoBundle.putString("course_id", "0")
        videoInfoBundle.putInt("type", 4)
        videoInfoBundle.putInt("opus_id", opusId)
        // The task fields travel nested under the extra key bundle, not as top-level Intent
        // extras.
        pushToQueue.putExtra("bundle", videoInfoBundle)
        // When the application reference is null, this task is skipped without any log or
        // exception.
        AppContextHolder.instance.application?.let {
            JobIntentService.enqueueWork(
                    it,
                    MediaTaskService::class.java,
                    1,
                    pushToQueue)
        }



        // The second task repeats the first bundle except that type is 5. Both tasks use job id 1,
        // which JobIntentService requires to stay the same for one service class.
        val pushToQueue2 = Intent()
        val videoInfoBundle2 = Bundle()
        videoInfoBundle2.putString("task", "mix_video")// 视频混音（合成）需要传输的
        videoInfoBundle2.putBoolean("task_need_delete", false)
        videoInfoBundle2.putString("course_id", "0")
        videoInfoBundle2.putInt("type", 5)
        videoInfoBundle2.putInt("opus_id", opusId)
        pushToQueue2.putExtra("bundle", videoInfoBundle2)
        AppContextHolder.instance.application?.let {
            JobIntentService.enqueueWork(
                    it,
                    MediaTaskService::class.java,
                    1,
                    pushToQueue2)
        }
    }


}
