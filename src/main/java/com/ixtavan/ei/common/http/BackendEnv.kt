/*
 * Holds the chosen API base URL as a stored model, plus constant URLs for each backend environment
 * and for log upload. instance is loaded once, lazily, through PreferencesStorage. Each assignment
 * to apiUrl is logged and saved, so the choice is kept across restarts.
 */
package com.ixtavan.ei.common.http

import com.ixtavan.ei.common.storage.BaseModel
import com.ixtavan.ei.common.storage.PreferencesStorage
import com.ixtavan.ei.common.utils.XLog

class BackendEnv : BaseModel() {

    /**
     * A newly constructed instance starts at POEM_ONLINE.
     */
    var apiUrl = POEM_ONLINE
        set(value) {
            field = value
            XLog.d("BackendEnv", "apiUrl : $apiUrl")
            // Saves on every assignment, even when the value is unchanged.
            save()
        }

    companion object {
        const val ISSH = 0

        const val API_HOST_SUFFIX = "service.example"

        const val TEST = "https://test-web.service.example"
        const val DEVELOP = TEST
        const val BETA = "https://beta-web.service.example"
        const val ONLINE = "https://web.service.example"

        const val LOG_TEST = "https://test-log.service.example/logan/upload.json"
        const val LOG_ONLINE = "https://log.service.example/logan/upload.json"

        const val POEM_TEST = "https://test-api.service.example"
        const val POEM_DEVELOP = "https://test-api.service.example"
        const val POEM_BETA = "https://beta-api.service.example"
        const val POEM_ONLINE = "https://api.service.example"

        val instance by lazy { PreferencesStorage.instance.load(BackendEnv::class.java) }
    }
}
