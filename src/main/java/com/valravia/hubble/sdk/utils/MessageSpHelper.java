/*
 * Persists the ids of records whose deletion failed in one of three private preference files,
 * chosen by factory method, so they can be read back later. Each id is stored under its own key,
 * the prefix plus the id, with the id as the value. getAllDeleteFailure reads them back by that
 * prefix and removeDeleteFailure clears them all. Writes use apply, so they reach disk
 * asynchronously.
 */
package com.valravia.hubble.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MessageSpHelper {

    private static final String TAG = "MessageSpHelper";

    private static final String KEY_FILE_ORDINARY = "hubble_ordinary_message";
    private static final String KEY_FILE_PERFORMANCE = "hubble_performance_message";
    private static final String KEY_FILE_INSTANT = "hubble_instant_message";
    private static final String KEY_DELETE_FAILURE = "delete_failure";

    private final SharedPreferences mSp;

    /**
     * Private: instances come only from the three factories, one per message file.
     */
    private MessageSpHelper(Context context, String filename) {
        mSp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
    }

    public static MessageSpHelper createInstantSp(Context context) {
        return new MessageSpHelper(context, KEY_FILE_INSTANT);
    }

    public static MessageSpHelper createPerformanceSp(Context context) {
        return new MessageSpHelper(context, KEY_FILE_PERFORMANCE);
    }

    public static MessageSpHelper createOrdinarySp(Context context) {
        return new MessageSpHelper(context, KEY_FILE_ORDINARY);
    }

    public void saveDeleteFailure(Long... ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        Logger.d(TAG, "saveDeleteFailure ids... : " + Arrays.toString(ids));
        SharedPreferences.Editor editor = mSp.edit();
        for (Long id : ids) {
            if (id == null) {
                continue;
            }
            // One key per id, so saving the same id twice keeps a single entry; e.g. id 42 is
            // stored under delete_failure42 with value 42.
            editor.putLong(KEY_DELETE_FAILURE + id, id);
        }
        editor.apply();
    }

    /**
     * Same storage as the varargs form; an empty iterable still creates and applies an empty edit.
     */
    public void saveDeleteFailure(Iterable<Long> ids) {
        if (ids == null) {
            return;
        }
        Logger.d(TAG, "saveDeleteFailure ids : " + ids.toString());
        SharedPreferences.Editor editor = mSp.edit();
        for (Long id : ids) {
            if (id == null) {
                continue;
            }
            editor.putLong(KEY_DELETE_FAILURE + id, id);
        }
        editor.apply();
    }

    public List<Long> getAllDeleteFailure() {
        Map<String, ?> all = mSp.getAll();
        List<Long> list = new ArrayList<>();
        if (all == null || all.size() <= 0) {
            return list;
        }
        for (String key : all.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // Skips other entries in the same file; only keys with the prefix hold failed ids.
            if (!key.startsWith(KEY_DELETE_FAILURE)) {
                continue;
            }
            Object value = all.get(key);
            // Values stored with putLong come back as Long; anything else under the prefix is
            // skipped.
            if (!(value instanceof Long)) {
                continue;
            }
            list.add((Long) value);
        }
        Logger.d(TAG, "getAllDeleteFailure: " + list.toString());
        return list;
    }

    /**
     * Removes every prefixed key in one edit, leaving other keys in the file untouched.
     */
    public void removeDeleteFailure() {
        Logger.d(TAG, "removeDeleteFailure");
        Map<String, ?> all = mSp.getAll();
        if (all == null || all.size() <= 0) {
            return;
        }
        SharedPreferences.Editor editor = mSp.edit();
        for (String key : all.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            if (!key.startsWith(KEY_DELETE_FAILURE)) {
                continue;
            }
            editor.remove(key);
        }
        editor.apply();
    }

}
