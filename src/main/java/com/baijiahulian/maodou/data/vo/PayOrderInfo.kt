package com.baijiahulian.maodou.data.vo

import java.io.Serializable

/**
 * What the product page hands to buyCourse (its JSON, read with Gson): the order it made (ids
 * and the pay SDK's key and user token), the price to pay, the goods, and what the cashier shows
 * and reports (product, source, coupon). It travels to the pay dialog as a Serializable argument.
 */
class PayOrderInfo : Serializable {
    var order = Order()
    var goods = Goods()
    var price: Float = 0f
    var actualPrice: Float? = null
    var couponType: Int = 0
    var coupon: Coupon? = null
    var productName: String = ""
    var productType: String = ""
    var productTypeToApp: String = ""
    var pageSource: String = ""
    var enterFrom: String = ""
    var purchaseLevel: String = ""

    class Order : Serializable {
        /** The number the backend polls the order state by. */
        var orderId: String = ""

        /** The purchase number the pay SDK pays. */
        var orderNumber: String = ""
        var appKey: String = ""
        var uToken: String = ""
    }

    class Goods : Serializable {
        /** 1: a placeholder that can't be bought. */
        var isPlaceholder: Int = 0
    }

    class Coupon : Serializable {
        var couponName: String = ""
        var discount: Float? = null
    }

    override fun toString(): String =
        "PayOrderInfo(orderId=${order.orderId}, orderNumber=${order.orderNumber}, price=$price, productName=$productName)"
}
