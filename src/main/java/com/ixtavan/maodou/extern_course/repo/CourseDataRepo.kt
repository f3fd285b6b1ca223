/*
 * Implements ICourseDataRepo by forwarding course-video reports to the CourseApi Retrofit service
 * and VOD auth lookups to the VodApi service. Each service is built on first use, and one shared
 * repo is exposed through the companion object.
 */
package com.ixtavan.maodou.extern_course.repo

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.maodou.extern_course.api.AuthBean
import com.ixtavan.maodou.extern_course.api.CourseApi
import com.ixtavan.maodou.extern_course.api.VodApi
import com.ixtavan.maodou.extern_course.data.vo.SessionResultResponse

class CourseDataRepo : ICourseDataRepo {
    /**
     * The service is built on first access, so RetrofitClient is not touched until a course call
     * runs.
     */
    private val courseApi by lazy {
        RetrofitClient.instance.createService(CourseApi::class.java)
    }
    private val vodApi by lazy {
        RetrofitClient.instance.createService(VodApi::class.java)
    }

    companion object{
        /**
         * Lazy singleton typed as the interface, so callers share one repo and its cached
         * services.
         */
        val instance: ICourseDataRepo by lazy { CourseDataRepo() }
    }


    //提交课程录制的视频地址
    override suspend fun reportOssVideo(opusId: Int, fileUrl: String): HttpResponse<Any> {
        return courseApi.reportOssVideo(opusId, fileUrl)
    }

    //系统结课报告
    override suspend fun sessionReport(
        sessionId: Int,
        sessionTypeId: Int
    ): SessionResultResponse {
        return SessionResultResponse()
    }

    override suspend fun getVodAuth(aliVideoId: String): HttpResponse<AuthBean> {
        return vodApi.getVodAuth(aliVideoId)
    }


}
