/*
 * Builds Message objects for events, each stamped with the app info for the given app id, the
 * event type and the current wall-clock time. Caller params, given as either a string map or a
 * JSON object, are merged with a process-wide set of common params. Each message also gets extra
 * params holding the SDK version and the current session id. The common params map is the only
 * shared state and is guarded by the class lock.
 */
package com.valravia.hubble.sdk.utils;

import android.text.TextUtils;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.mananger.SessionIdManager;
import com.valravia.hubble.sdk.model.Message;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFactory {

    /**
     * Applied to every message after the caller's params, so a common key replaces a caller value
     * with the same key.
     */
    private static final HashMap<String, String> customCommonParams = new HashMap<>();

    /**
     * Returns the live map itself, not a copy.
     */
    public static synchronized HashMap<String, String> getCustomCommonParams() {
        return customCommonParams;
    }

    /**
     * Adds new common keys or overwrites existing ones; nothing is removed here, and null is
     * ignored.
     */
    public static synchronized void putCustomCommonParams(HashMap<String, String> params) {
        if (params != null) {
            customCommonParams.putAll(params);
        }
    }

    public static Message createMessage(String appId, String type, String eventId) {
        // Passes null for extra params, so a fresh map is made below.
        return createMessageWithMapParams(appId, type, eventId, new HashMap<String, String>(), null);
    }

    /**
     * Mutates the caller's params and extraParams maps in place. The event id is set on the
     * message even when empty, unlike the JSON variant.
     */
    public static Message createMessageWithMapParams(String appId, String type, String eventId, HashMap<String, String> params, HashMap<String, String> extraParams) {
        Message message = createMessage(appId, type);
        if (params == null) {
            params = new HashMap<>();
        }
        if (!TextUtils.isEmpty(eventId)) {
            params.put("event_id", eventId);
        }
        message.setEventId(eventId);

        message.setParam(mergeCommonParams(params));

        if (extraParams == null) {
            extraParams = new HashMap<>();
        }
        // Written after any caller values, so a caller's own sdk_version or habo_session_id is
        // overwritten.
        extraParams.put("sdk_version", "2.3.4");
        extraParams.put("habo_session_id", String.valueOf(SessionIdManager.getSessionId()));
        message.setExtraParam(extraParams);
        return message;
    }

    public static Message createMessageWithJsonParams(String appId, String type, String eventId, JSONObject jsonParams, HashMap<String, String> extraParams) {
        Message message = createMessage(appId, type);
        if (jsonParams == null) {
            jsonParams = new JSONObject();
        }
        if (!TextUtils.isEmpty(eventId)) {
            try {
                jsonParams.put("event_id", eventId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only set for a non-empty id; an empty id leaves the message's event id untouched.
            message.setEventId(eventId);
        }

        message.setJsonCustomParam(mergeCommonParams(jsonParams));

        if (extraParams == null) {
            extraParams = new HashMap<>();
        }
        extraParams.put("sdk_version", "2.3.4");
        extraParams.put("habo_session_id", String.valueOf(SessionIdManager.getSessionId()));
        message.setExtraParam(extraParams);
        return message;
    }

    private static Message createMessage(String appId, String type) {
        Message message = new Message();
        message.setAppInfo(HubbleStatisticsSDK.getAppInfo(appId));
        message.setEventType(type);
        message.setMTime(System.currentTimeMillis());
        return message;
    }

    private static HashMap<String, String> mergeCommonParams(HashMap<String, String> customParams) {
        if (customParams == null) {
            customParams = new HashMap<>();
        }
        synchronized (MessageFactory.class) {
            customParams.putAll(customCommonParams);
        }
        return customParams;
    }

    private static JSONObject mergeCommonParams(JSONObject customParams) {
        if (customParams == null) {
            customParams = new JSONObject();
        }
        try {
            synchronized (MessageFactory.class) {
                for (Map.Entry<String, String> entry : customCommonParams.entrySet()) {
                    customParams.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return customParams;
    }

}
