package com.ixtavan.maodou.extern_course.oss

import com.ixtavan.ei.common.http.BackendEnv

class OssConfig {
    companion object {
        /**
         * Read once when the companion first loads, so later apiUrl changes are not picked up.
         */
        private val tokenUrl = BackendEnv.getInstance().apiUrl + "/api/example/v2/oss/token"
        private val ossHost = "https://example-static.oss.example/"

        fun getTokenUrl(): String {
            return tokenUrl
        }
    }
}
