// Stand-in for the GrowingIO SDK: nothing is sent anywhere; the fluent setters keep their values
// and, once startWithConfiguration has run, track() records each event (name, properties, user id)
// while data collection is enabled, so getTrackedEvents() can read them back.
package com.growingio.android.sdk.collection;

import android.app.Application;
import android.view.View;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GrowingIO {
    /** One tracked event: its name and its properties (null for a bare event). */
    public static final class TrackedEvent {
        public final String name;
        public final JSONObject properties;
        public final String userId;

        TrackedEvent(String name, JSONObject properties, String userId) {
            this.name = name;
            this.properties = properties;
            this.userId = userId;
        }

        @Override
        public String toString() {
            return name + (properties == null ? "" : " " + properties);
        }
    }

    private static final GrowingIO sInstance = new GrowingIO();

    private final List<TrackedEvent> mEvents = Collections.synchronizedList(new ArrayList<>());
    private final JSONObject mPeopleVariables = new JSONObject();
    private boolean mStarted;
    private boolean mDataCollectEnabled = true;
    private boolean mAndroidIdEnable = true;
    private boolean mImeiEnable = true;
    private boolean mGoogleAdIdEnable = true;
    private boolean mOAIDEnable = true;
    private String mUserId;
    private String mChannel;

    public static GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        synchronized (sInstance) {
            sInstance.mStarted = true;
            sInstance.mDataCollectEnabled = !configuration.disableDataCollect;
            sInstance.mAndroidIdEnable = configuration.androidIdEnable;
            sInstance.mImeiEnable = configuration.imeiEnable;
            sInstance.mGoogleAdIdEnable = configuration.googleAdIdEnable;
            sInstance.mOAIDEnable = configuration.oaidEnable;
            sInstance.mChannel = configuration.channel;
        }
        return sInstance;
    }

    public static GrowingIO getInstance() {
        return sInstance;
    }

    /** Names the content GrowingIO would report for a view; nothing is reported here. */
    public static void setViewContent(View view, String content) {
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        if (mStarted && mDataCollectEnabled && eventName != null) {
            mEvents.add(new TrackedEvent(eventName, properties, mUserId));
        }
    }

    /** The events tracked so far, oldest first. */
    public List<TrackedEvent> getTrackedEvents() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }

    public synchronized GrowingIO setUserId(String userId) {
        mUserId = userId;
        return this;
    }

    public synchronized GrowingIO clearUserId() {
        mUserId = null;
        return this;
    }

    public synchronized GrowingIO enableDataCollect() {
        mDataCollectEnabled = true;
        return this;
    }

    public synchronized GrowingIO setPeopleVariable(String key, String value) {
        try {
            mPeopleVariables.put(key, value);
        } catch (org.json.JSONException ignored) {
            // a null key is dropped
        }
        return this;
    }

    public synchronized GrowingIO setAndroidIdEnable(boolean enable) {
        mAndroidIdEnable = enable;
        return this;
    }

    public synchronized GrowingIO setImeiEnable(boolean enable) {
        mImeiEnable = enable;
        return this;
    }

    public synchronized GrowingIO setGoogleAdIdEnable(boolean enable) {
        mGoogleAdIdEnable = enable;
        return this;
    }

    public synchronized GrowingIO setOAIDEnable(boolean enable) {
        mOAIDEnable = enable;
        return this;
    }
}
