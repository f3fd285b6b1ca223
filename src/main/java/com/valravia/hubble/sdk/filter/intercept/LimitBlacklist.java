/*
 * Keeps one process-wide list of event ids that are under rate limiting, and passes that list to a
 * message manager when it changes. A lazily created shared instance is used. `add` and `remove`
 * both notify the manager, but only when one has been set and its binder is alive. `update`
 * replaces the contents without notifying anyone. The list is a `CopyOnWriteArrayList`, so code
 * iterating the list from `get` walks a snapshot while other threads change it.
 */
package com.valravia.hubble.sdk.filter.intercept;

import android.text.TextUtils;

import com.valravia.hubble.sdk.MessageManagerImpl;
import com.valravia.hubble.sdk.utils.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LimitBlacklist {
    private final List<String> mBlacklistLimitList;
    /**
     * Volatile so that double-checked locking in `getInstance` never hands out a half-constructed
     * instance to another thread.
     */
    private static volatile LimitBlacklist instance;

    public LimitBlacklist() {
        mBlacklistLimitList = new CopyOnWriteArrayList<>();
    }

    public static LimitBlacklist getInstance() {
        if (instance == null) {
            synchronized (LimitBlacklist.class) {
                if (instance == null) {
                    instance = new LimitBlacklist();
                }
            }
        }
        return instance;
    }

    private MessageManagerImpl mMessageManager;

    public void setMessageManager(MessageManagerImpl messageManager) {
        mMessageManager = messageManager;
    }

    public synchronized void notifyDataChange() {
        if (mMessageManager != null && mMessageManager.isBinderAlive()) {
            Logger.d("CrashHandler", "notifyDataChange mBlacklistLimitList size=" + mBlacklistLimitList.size());
            mMessageManager.updateLimitBlackList(mBlacklistLimitList);
        }
    }

    /**
     * Duplicates are not checked, so the same id can appear twice; `remove` deletes only the first
     * match.
     */
    synchronized void add(String eventId) {
        mBlacklistLimitList.add(eventId);
        notifyDataChange();
    }

    synchronized void remove(String eventId) {
        mBlacklistLimitList.remove(eventId);
        notifyDataChange();
    }

    /**
     * This does not call `notifyDataChange`, so the manager is not told about this replacement. A
     * null `newList` makes `addAll` throw after the list has already been cleared.
     */
    public synchronized void update(List<String> newList) {
        mBlacklistLimitList.clear();
        mBlacklistLimitList.addAll(newList);
        Logger.d("CrashHandler", "notifyDataChange update size=" + mBlacklistLimitList.size());
    }

    public synchronized boolean contains(String eventId) {
        if (mBlacklistLimitList.isEmpty()) return false;
        if (TextUtils.isEmpty(eventId)) return false;
        return mBlacklistLimitList.contains(eventId);
    }

    /**
     * Returns the live list rather than a copy, so callers see later changes.
     */
    public synchronized List<String> get() {
        return mBlacklistLimitList;
    }

}
