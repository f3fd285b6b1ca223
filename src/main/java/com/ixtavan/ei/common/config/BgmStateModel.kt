/*
 * Holds bgmState and writes the model through its storage on every assignment.
 */
package com.ixtavan.ei.common.config

import com.ixtavan.ei.common.storage.BaseModel

class BgmStateModel : BaseModel() {

    var bgmState: Int = 0
        set(value) {
            field = value
            save()
        }
}
