package com.baijiahulian.maodou.data.vo

/**
 * The state of an order, as the order loop answers: 1 still paying, 2 paid, 3 failed.
 */
class PayOrderState {
    var type: Int = 0
}
