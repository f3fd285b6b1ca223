/*
 * Converts a generic Message into an InstantMessage so the instant-message table can store it.
 * Each Message field is copied into the matching setter, and the getter names on Message are used
 * as they stand. No database id is copied.
 */
package com.valravia.hubble.sdk.instant;

import com.valravia.hubble.sdk.model.Message;

public class InstantMessageWrapper extends InstantMessage {

    /**
     * message must not be null, or the first getter call throws a NullPointerException.
     */
    public InstantMessageWrapper(Message message) {
        setAppChannel(message.getMAppChannel());
        setAppVersion(message.getMAppVersion());
        setAppType(message.getMAppType());
        setCustomParam(message.getMCustomParam());
        setDevicePlatform(message.getMDevicePlatform());
        setEnvironment(message.getMEnvironment());
        setEventType(message.getMEventType());
        setExtraParam(message.getMExtraParam());
        setHubbleTime(message.getMHaboTime());
        setRetry(message.getMRetry());
        setTime(message.getMTime());
        setUserCityId(message.getMUserCityId());
        setUserId(message.getMUseerId());
        setUserLatitude(message.getMUserLatitude());
        setUserLongitude(message.getMUserLongitude());
        setUserRole(message.getMUserRole());
        setIdx(message.getMIdx());
        setTrace(message.getTrace());
        setEventId(message.getEventId());
        setBizName(message.getBizName());
    }
}
