/*
 * One level, PERFORMANCE, whose string written out is "performance".
 */
package com.valravia.hubble.sdk.model;

/**
 * 上报级别，写入参数 reportingTypeLevel
 */
public enum MessageType {
    PERFORMANCE("performance");

    private final String type;

    MessageType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
