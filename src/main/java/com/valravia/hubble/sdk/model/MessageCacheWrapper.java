/*
 * Builds a cache row from an in-memory Message by copying each event field through the setters,
 * with the table type supplied by the caller rather than taken from the message. The id is not
 * copied and stays null from the default constructor. getMHaboTime feeds hubbleTime and
 * getMUseerId feeds userId.
 */
package com.valravia.hubble.sdk.model;

public class MessageCacheWrapper extends MessageCache {
    public MessageCacheWrapper(final Message message, String type) {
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
        setType(type);
        setIdx(message.getMIdx());
        setEventId(message.getEventId());
        setBizName(message.getBizName());
    }
}
