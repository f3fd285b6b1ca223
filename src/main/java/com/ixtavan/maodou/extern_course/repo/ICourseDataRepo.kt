/*
 * Suspend calls for server data: reporting a work's video file, fetching a session's result, and
 * getting playback auth for a video id.
 */
package com.ixtavan.maodou.extern_course.repo

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.maodou.extern_course.api.AuthBean
import com.ixtavan.maodou.extern_course.data.vo.SessionResultResponse

interface ICourseDataRepo {
    suspend fun reportOssVideo(opusId: Int, fileUrl: String): HttpResponse<Any>

    suspend fun sessionReport(classInstId: Int, sessionType: Int): SessionResultResponse

    suspend fun getVodAuth(aliVideoId: String): HttpResponse<AuthBean>
}
