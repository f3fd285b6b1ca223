/*
 * Lazily created singleton whose `bgmState` writes through to the model supplied by
 * `BaseModelManager`.
 */
package com.ixtavan.ei.common.config

import com.ixtavan.ei.common.storage.BaseModelManager

class BgmStateManager : BaseModelManager<BgmStateModel>(BgmStateModel::class.java){
    companion object {

        private val instanceLazy = lazy { BgmStateManager() }
        val instance: BgmStateManager
            get() = instanceLazy.value
    }

    /**
     * Copied once at construction, so later changes made directly on the model are not seen here.
     */
    var bgmState: Int = model.bgmState
        set(value) {
            field = value
            model.bgmState = value
        }
}
