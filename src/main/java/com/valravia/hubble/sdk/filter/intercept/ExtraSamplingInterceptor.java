/*
 * Drops events by the server-sent rate held in EventFilter, then passes survivors on to the chain.
 */
package com.valravia.hubble.sdk.filter.intercept;

import com.valravia.hubble.sdk.filter.EventFilter;

import java.util.Map;
import java.util.Random;

/**
 * 服务端下发的采样率（EventFilter 的 extra config，按事件 id）：按此概率保留事件，没有配置的事件放行
 */
public class ExtraSamplingInterceptor implements IInterceptor {

    private final RealInterceptor mInterceptor;
    private final Random mRandom = new Random();

    ExtraSamplingInterceptor(RealInterceptor realInterceptor) {
        mInterceptor = realInterceptor;
    }

    @Override
    public boolean process(String eventId, Map<String, String> map, int currentIntercept) {
        Float rate = EventFilter.getInstance().getSamplingRate(eventId);
        // nextFloat is in [0,1), so with rate 0.3 about 30% of events pass; a rate of 1 or above
        // never drops, and 0 or below always drops.
        if (rate != null && mRandom.nextFloat() >= rate) {
            return true;
        }
        // Survivors go to the chain with the same index; with no chain they are kept.
        return mInterceptor != null && mInterceptor.process(eventId, map, currentIntercept);
    }
}
