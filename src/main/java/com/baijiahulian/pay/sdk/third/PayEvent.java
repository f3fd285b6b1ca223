package com.baijiahulian.pay.sdk.third;

/**
 * 支付事件状态
 * 0 进入三方支付
 * 1 获取订单
 * 2 调起支付
 * 3 成功
 * 4 失败
 * 5 取消支付
 * 6 调起支付耗时
 */
public class PayEvent {

    private String source;
    private String message;
    private int status;

    public PayEvent(String source, String message, int status) {
        this.source = source;
        this.message = message;
        this.status = status;
    }
}
