/*
 * Builds a PerformanceMsg from a generic Message by copying its app, user, event, timing, retry,
 * trace and business-name fields through the setters; PMessageHandler.transformMessage uses it for
 * each incoming message. id is never copied and stays null, and no DAO session is attached, so the
 * new object starts detached.
 */
package com.valravia.hubble.sdk.shunt.performance;

import com.valravia.hubble.sdk.model.Message;

public class PerformanceMsgWrapper extends PerformanceMsg {
    public PerformanceMsgWrapper(Message hubbleMsg) {
        setAppChannel(hubbleMsg.getMAppChannel());
        setAppVersion(hubbleMsg.getMAppVersion());
        setAppType(hubbleMsg.getMAppType());
        setCustomParam(hubbleMsg.getMCustomParam());
        setDevicePlatform(hubbleMsg.getMDevicePlatform());
        setEnvironment(hubbleMsg.getMEnvironment());
        setEventType(hubbleMsg.getMEventType());
        setExtraParam(hubbleMsg.getMExtraParam());
        setHubbleTime(hubbleMsg.getMHaboTime());
        setRetry(hubbleMsg.getMRetry());
        setTime(hubbleMsg.getMTime());
        setUserCityId(hubbleMsg.getMUserCityId());
        setUserId(hubbleMsg.getMUseerId());
        setUserLatitude(hubbleMsg.getMUserLatitude());
        setUserLongitude(hubbleMsg.getMUserLongitude());
        setUserRole(hubbleMsg.getMUserRole());
        setIdx(hubbleMsg.getMIdx());
        setTrace(hubbleMsg.getTrace());
        setEventId(hubbleMsg.getEventId());
        setBizName(hubbleMsg.getBizName());
    }
}
