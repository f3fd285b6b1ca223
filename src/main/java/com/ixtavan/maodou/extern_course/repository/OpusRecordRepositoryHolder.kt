package com.ixtavan.maodou.extern_course.repository

import com.ixtavan.maodou.extern_course.storage.MMKVHolder

/**
 * The works recorded and not yet uploaded, by opus id and object key; an upload that went
 * through removes its record.
 */
class OpusRecordRepositoryHolder private constructor() {

    private fun key(opusId: Int, url: String) = "opus_record_${opusId}_$url"

    fun deleteRecord(opusId: Int, url: String) {
        MMKVHolder.instance.remove(key(opusId, url)).apply()
    }

    companion object {
        private val holder by lazy { OpusRecordRepositoryHolder() }

        @JvmStatic
        fun getInstance(): OpusRecordRepositoryHolder = holder
    }
}
