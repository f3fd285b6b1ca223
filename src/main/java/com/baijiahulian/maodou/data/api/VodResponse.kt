package com.baijiahulian.maodou.data.api

import com.ixtavan.ei.common.http.HttpResponse

/**
 * The play authorisation of an Aliyun VOD video; data is an AuthBean.
 */
class VodResponse : HttpResponse<AuthBean>()

/**
 * The play auth of one video.
 */
class AuthBean {
    var playAuth: String = ""
}
