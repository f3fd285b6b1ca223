/*
 * Immutable carrier for a single integer action code set once in the constructor.
 */
package com.baijiahulian.maodou.radio.ui

class RadioPlayEvent {

    val action: Int

    constructor(action: Int) {
        this.action = action
    }
}
