/*
 * Turns a cache row back into a Message, the reverse of MessageCacheWrapper: each event field is
 * copied across, while type and id are not carried over. The app info is not stored in the row, so
 * it is fetched afresh from HubbleStatisticsSDK under the tag default_tag each time one is
 * constructed.
 */
package com.valravia.hubble.sdk.model;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;

public class MessageWrapper extends Message {
    public MessageWrapper(MessageCache messageCache) {
        setAppInfo(HubbleStatisticsSDK.getAppInfo("default_tag"));
        setMAppChannel(messageCache.getAppChannel());
        setMAppVersion(messageCache.getAppVersion());
        setMAppType(messageCache.getAppType());
        setMCustomParam(messageCache.getCustomParam());
        setMDevicePlatform(messageCache.getDevicePlatform());
        setMEnvironment(messageCache.getEnvironment());
        setMEventType(messageCache.getEventType());
        setMExtraParam(messageCache.getExtraParam());
        setMHaboTime(messageCache.getHubbleTime());
        setMRetry(messageCache.getRetry());
        setMTime(messageCache.getTime());
        setMUserCityId(messageCache.getUserCityId());
        setMUseerId(messageCache.getUserId());
        setMUserLatitude(messageCache.getUserLatitude());
        setMUserLongitude(messageCache.getUserLongitude());
        setMUserRole(messageCache.getUserRole());
        setMIdx(messageCache.getIdx());
        setEventId(messageCache.getEventId());
        setBizName(messageCache.getBizName());
    }
}
