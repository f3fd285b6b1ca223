/*
 * Process-wide singleton that asks its interceptor chain, starting at index 0, whether an event
 * should be dropped. It also holds the per-event sampling rates that ExtraSamplingInterceptor
 * reads back through getSamplingRate.
 */
package com.valravia.hubble.sdk.filter;

import com.valravia.hubble.sdk.filter.intercept.RealInterceptor;
import com.valravia.hubble.sdk.utils.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 事件过滤：事件依次经过采样和本地限流拦截器，isFilter 为 true 的事件不上报。
 * 服务端下发的采样率（事件 id -> 0..1）存在 extra config 里。
 */
public class EventFilter {

    private static final String TAG = "Event_Filter";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile EventFilter instance;

    private final RealInterceptor mInterceptor;
    private final Map<String, Float> mExtraConfig = new ConcurrentHashMap<>();

    private EventFilter() {
        mInterceptor = new RealInterceptor();
    }

    public static EventFilter getInstance() {
        if (instance == null) {
            synchronized (EventFilter.class) {
                if (instance == null) {
                    instance = new EventFilter();
                }
            }
        }
        return instance;
    }

    public boolean isFilter(String eventId, Map<String, String> params) {
        boolean filter = mInterceptor.process(eventId, params, 0);
        if (filter) {
            Logger.d(TAG, "filtered eventId=" + eventId);
        }
        return filter;
    }

    public void updateHubbleFilterConfig(Map<String, Float> config) {
        // Merges rather than replaces: ids missing from the new map keep their old rate until
        // clearExtraConfig, and a null key or value makes ConcurrentHashMap throw.
        mExtraConfig.putAll(config);
    }

    public void clearExtraConfig() {
        mExtraConfig.clear();
    }

    /**
     * 事件 id 的采样率，没有配置时为 null
     */
    public Float getSamplingRate(String eventId) {
        // The null check is needed because ConcurrentHashMap.get(null) throws
        // NullPointerException.
        return eventId == null ? null : mExtraConfig.get(eventId);
    }
}
