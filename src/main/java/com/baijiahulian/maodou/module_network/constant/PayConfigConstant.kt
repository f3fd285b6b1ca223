/*
 * Keeps one shared value of any type in a companion object, so it can be read and replaced
 * anywhere without an instance.
 */
package com.baijiahulian.maodou.module_network.constant

class PayConfigConstant {
    companion object {

        private var payConfig: Any="";

        var globalPayConfig:Any
            get() { return payConfig ; }
            set(value) { payConfig=value; }
    }
}
