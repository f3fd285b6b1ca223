/*
 * Holds one mutable integer shared process-wide through a companion object.
 */
package com.ixtavan.ei.common.provider

class RouterPath {

    companion object {
        /**
         * Starts at zero; any caller can reassign it.
         */
        var IS_PAD : Int = 0

    }


}
