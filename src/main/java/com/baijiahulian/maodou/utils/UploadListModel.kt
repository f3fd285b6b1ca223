package com.baijiahulian.maodou.utils

/**
 * A user's pending work uploads.
 */
data class UploadListModel(
    var items: List<FileUploadItemModel> = emptyList(),
    var uid: String = ""
)
