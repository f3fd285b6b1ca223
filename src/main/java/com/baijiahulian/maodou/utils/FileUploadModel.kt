package com.baijiahulian.maodou.utils

import com.ixtavan.ei.common.storage.BaseModel

/**
 * What FileUploadManager keeps: the JSON of the user's pending work uploads (UploadListModel).
 */
class FileUploadModel : BaseModel() {
    var uploadFilesList: String? = null
        set(value) {
            field = value
            save()
        }

    /** The stored list; whose it is, the list itself says (its uid). */
    fun load(uid: String): FileUploadModel = this
}
