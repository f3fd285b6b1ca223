/*
 * An empty view model that only extends BaseViewModel and adds nothing.
 */
package com.baijiahulian.maodou.rnlib.viewmodel

import com.ixtavan.ei.common.mvvm.BaseViewModel

class DownLoadModel : BaseViewModel() {

    companion object {
    }
}
