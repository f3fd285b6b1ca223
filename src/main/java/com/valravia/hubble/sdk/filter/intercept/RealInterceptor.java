/*
 * Sends each event through an ordered list of three interceptors, selected by index. The chosen
 * interceptor receives the next index and is expected to call back into this `process` to
 * continue. Once the index reaches the end of the list, the chain returns false.
 */
package com.valravia.hubble.sdk.filter.intercept;

import com.valravia.hubble.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The main implementation of the interception chain.
 */
public class RealInterceptor implements IInterceptor {
    public static final String TAG = "Event_Filter";
    private final List<IInterceptor> mInterceptors;


    public RealInterceptor() {
        mInterceptors = new ArrayList<>();
        // The index selects the interceptor, so this insertion order is the order events are
        // processed in.
        mInterceptors.add(new HubbleSamplingInterceptor(this));
        mInterceptors.add(new ExtraSamplingInterceptor(this));
        mInterceptors.add(new LocalInterceptor(this));
    }



    @Override
    public boolean process(String eventId, Map<String, String> map, int currentIntercept) {
        if (mInterceptors == null) return false;
        int size = mInterceptors.size();
        if (currentIntercept < size) {
            IInterceptor intercept = mInterceptors.get(currentIntercept);
            Logger.d(TAG, "currentIntercept: " + currentIntercept + "/" + size);
            return intercept != null && intercept.process(eventId, map, currentIntercept + 1);
        }
        return false;
    }
}
