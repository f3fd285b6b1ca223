/*
 * Keeps the current user's list of upload records as one JSON string in the model's
 * uploadFilesList field. Every change reads the whole list through getUploadList, edits it in
 * memory, then serializes it again together with the current uid and assigns it back. On read, the
 * stored uid must match the current one, so records saved under another user come back as an empty
 * list.
 */
package com.baijiahulian.maodou.utils

import com.ixtavan.ei.common.storage.BaseModelManager
import com.ixtavan.ei.user.AuthManager
import com.google.gson.Gson

/**
 * 文件上传工具类，用于缓存当前用户的上传文件信息
 */
class FileUploadManager : BaseModelManager<FileUploadModel>(FileUploadModel::class.java) {

    companion object {
        val instance by lazy { FileUploadManager() }
    }

    /**
     * 移除列表中与作品id对应的上传信息
     */
    fun removeInfoInFileUploadManager(opusId: Int) {
        val infoList = getUploadList()
        // An empty or missing list returns at once, so nothing is written back.
        if (infoList.isNullOrEmpty()) {
            return
        }
        val iterator = infoList.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.opusId == opusId) {
                iterator.remove()
            }
        }
        model.uploadFilesList = Gson().toJson(
            UploadListModel(infoList, AuthManager.instance.uid),
            UploadListModel::class.java
        )
    }

    /**
     * 添加到列表中，如果超过5个，则先删除最旧的一条再添加
     */
    fun addIntoToFileUploadManager(item: FileUploadItemModel) {
        val infoList = getUploadList()
        // A list of 6 drops index 0 and then appends, so it stays at 6. Lists of 5 or fewer just
        // grow by one.
        if (infoList.size > 5) {
            infoList.removeAt(0)
            infoList.add(item)
        } else {
            infoList.add(item)
        }
        model.uploadFilesList = Gson().toJson(
            UploadListModel(infoList, AuthManager.instance.uid),
            UploadListModel::class.java
        )
    }

    fun getUploadList(): ArrayList<FileUploadItemModel> {
        val list = ArrayList<FileUploadItemModel>()
        // If the loaded object is not a FileUploadModel, the safe cast skips parsing and the
        // result is an empty list.
        val uploadModel = model.load(AuthManager.instance.uid)
        (uploadModel as? FileUploadModel)?.let {
            val uploadList = it.uploadFilesList
            if (uploadList.isNullOrEmpty()) {
                return@let
            }
            // Malformed JSON is caught and logged, and the method still returns the empty list.
            try {
                Gson().fromJson(uploadList, UploadListModel::class.java)?.let { uploadListModel ->
                    if (uploadListModel.uid == AuthManager.instance.uid) {
                        list.addAll(uploadListModel.items)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return list
    }

}
