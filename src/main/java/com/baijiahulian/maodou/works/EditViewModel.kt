package com.baijiahulian.maodou.works

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.baijiahulian.maodou.data.vo.WorksDetails

/**
 * What the works screen and its list share: whether the list is in edit mode, the works picked
 * for deletion, and whether a delete went through.
 */
class EditViewModel : ViewModel() {

    private val editState = MutableLiveData<Boolean>()
    private val selectedWorks = MutableLiveData<MutableList<WorksDetails>>()
    private val deleteState = MutableLiveData<Boolean>()

    fun getEditState(): LiveData<Boolean> = editState

    fun setEditMode(isEdit: Boolean) {
        editState.value = isEdit
    }

    fun getSelectedWorks(): LiveData<MutableList<WorksDetails>> = selectedWorks

    fun setSelectedList(list: MutableList<WorksDetails>) {
        selectedWorks.value = list
    }

    fun getDeleteState(): LiveData<Boolean> = deleteState

    fun setDeleteSuccess(success: Boolean) {
        deleteState.value = success
    }
}
