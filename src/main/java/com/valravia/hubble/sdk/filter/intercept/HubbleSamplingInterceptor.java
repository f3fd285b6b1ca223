/*
 * Drops events by the samplingRate carried in the event's own parameters, then hands survivors to
 * the chain.
 */
package com.valravia.hubble.sdk.filter.intercept;

import java.util.Map;
import java.util.Random;

/**
 * 事件自带的采样率：参数 samplingRate（0..1），按此概率保留事件；没有或解析不了时放行
 */
public class HubbleSamplingInterceptor implements IInterceptor {
    static final String KEY_SAMPLING_RATE = "samplingRate";

    private final RealInterceptor mInterceptor;
    private final Random mRandom = new Random();

    HubbleSamplingInterceptor(RealInterceptor realInterceptor) {
        mInterceptor = realInterceptor;
    }

    @Override
    public boolean process(String eventId, Map<String, String> map, int currentIntercept) {
        if (map != null && map.get(KEY_SAMPLING_RATE) != null) {
            // Unparsable text throws NumberFormatException, which is ignored, so the event is
            // treated as unsampled.
            try {
                // A rate of "0.25" keeps about a quarter of events; "NaN" parses but fails the
                // comparison, so such events pass.
                float rate = Float.parseFloat(map.get(KEY_SAMPLING_RATE));
                if (mRandom.nextFloat() >= rate) {
                    return true;
                }
            } catch (NumberFormatException ignore) {
            }
        }
        // Kept events go on to the chain with the index unchanged; a missing chain means the event
        // is kept.
        return mInterceptor != null && mInterceptor.process(eventId, map, currentIntercept);
    }
}
