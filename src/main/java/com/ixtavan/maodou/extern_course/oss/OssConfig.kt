package com.ixtavan.maodou.extern_course.oss

import com.ixtavan.ei.common.http.BackendEnv

class OssConfig {
    companion object {
        /**
         * Read once when the companion first loads, so later apiUrl changes are not picked up.
         */
        private val tokenUrl = BackendEnv.instance.apiUrl + "/api/example/v2/oss/token"
        private val ossHost = "https://example-static.oss.example/"

        /**
         * The OSS endpoint uploads go to; a setting, so a run on this machine points it at a local
         * stand-in.
         */
        var endpoint = "https://oss-cn-beijing.aliyuncs.com"

        /**
         * The Host header of requests to an endpoint given as an IP address; none for a domain.
         */
        var ipHostHeader: String? = null

        fun getTokenUrl(): String {
            return tokenUrl
        }
    }
}
