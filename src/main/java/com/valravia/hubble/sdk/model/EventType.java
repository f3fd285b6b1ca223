package com.valravia.hubble.sdk.model;

/**
 * 事件类型；getType() 即上报的 event_type（页面 "1"，点击 "2"，与支付 SDK 的类型值一致）
 */
public enum EventType {
    PAGE("1"),
    CLICK("2");

    private final String type;

    EventType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
