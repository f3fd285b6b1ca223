/*
 * Provides the shared store logic for one message type T, while subclasses supply the database
 * calls, the id lookups and the conversion from a raw object O. Inserts and deletes are logged,
 * and when they fail they are reported to CrashReport and CrashHandler instead of being thrown. A
 * delete that fails records the message ids in the MessageSpHelper, and getMessages retries those
 * deletes before it loads all stored messages. getEnableUploadMessages then cuts the loaded list
 * down to a Strategy's report count, dropping blacklisted event ids when the local interceptor
 * switch is on.
 */
package com.valravia.hubble.sdk;

import android.content.Context;

import com.valravia.hubble.sdk.filter.intercept.LimitBlacklist;
import com.valravia.hubble.sdk.mananger.DBManager;
import com.valravia.hubble.sdk.utils.CrashHandler;
import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.sdk.utils.MessageSpHelper;
import com.valravia.hubble.sdk.utils.NetworkUtil;
import com.valravia.hubble.sdk.utils.SwitchConfig;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageHandler<T, O> {
    /**
     * May be null; then failed deletes are not remembered and handleDeleteFailure returns at once.
     */
    private final MessageSpHelper mSp;

    public MessageHandler(MessageSpHelper sp) {
        mSp = sp;
    }

    protected abstract String getTag();

    protected abstract void deleteMessagesInDB(List<T> data) throws Exception;

    protected abstract long insertMessage2DB(T message) throws Exception;

    protected abstract void deleteMessageInDB(T message) throws Exception;

    protected abstract void deleteMessageByIds(List<Long> ids) throws Exception;

    protected abstract Long getMessageId(T message);

    protected abstract String getMessageIdx(T message);

    protected abstract List<T> loadAllMessageFromDB() throws Exception;

    protected abstract String getMessageEventId(T message);

    public abstract void addMessageTrace(T message, String type);

    public abstract T transformMessage(O obj);

    public abstract void recycle();

    /**
     * Skips null entries, so the result can be shorter than data and its positions need not match
     * the input; null or empty input gives an empty list.
     */
    public List<String> getMessageIdx(List<T> data) {
        List<String> idxList = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            for (T message : data) {
                if (message == null) continue;
                idxList.add(getMessageIdx(message));
            }
        }
        return idxList;
    }

    /**
     * Synchronized on this handler like the other DB methods, so inserts, deletes and loads
     * through one handler never overlap. Insert exceptions are logged and reported but not
     * rethrown, so the caller cannot tell a failed insert from a successful one.
     */
    public synchronized void addMessage2DB(T message) {
        if (message == null) {
            Logger.d(getTag(), "addMessage2DB-> message is null");
            return;
        }
        try {
            Logger.d(getTag(), "addMessage2DB-> start insert " + getMessageSimpleString(message) + " into DB");
            // The trace is added before the insert, with a type built from the current network
            // state, for example net:true_<network>_addDB when connected.
            addMessageTrace(message, "net:" + NetworkUtil.isConnected() + "_" + NetworkUtil.getCurrentNetwork() + "_addDB");
            long id = insertMessage2DB(message);
            Logger.d(getTag(), "addMessage2DB-> insert success, row id = " + id + ", " + getMessageSimpleString(message));
        } catch (Exception e) {
            Logger.e(getTag(), "addMessage2DB-> insert exception: " + getMessageSimpleString(message) + " error: " + e.getMessage());
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            CrashHandler.report("add db error", getMessageIdx(message), e);
        }
    }

    public abstract String getMessageSimpleString(T message);

    public List<String> getMessageSimpleString(List<T> data) {
        List<String> eventNames = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            for (T message : data) {
                if (message == null) continue;
                eventNames.add(getMessageSimpleString(message));
            }
        }
        return eventNames;
    }

    public synchronized void delete(T message) {
        if (message == null) {
            Logger.d(getTag(), "delete-> message is null");
            return;
        }
        try {
            Logger.d(getTag(), "delete-> start delete " + getMessageSimpleString(message) + " in DB");
            deleteMessageInDB(message);
            Logger.d(getTag(), "delete-> delete success: " + getMessageSimpleString(message));
        } catch (Exception e) {
            Logger.e(getTag(), "delete-> delete exception: " + getMessageSimpleString(message) + " error: " + e.getMessage());
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            CrashHandler.report("delete db error", getMessageIdx(message), e);
            // Saves the id of the row that could not be deleted, so that handleDeleteFailure can
            // retry it on the next getMessages call.
            if (mSp != null) {
                mSp.saveDeleteFailure(getMessageId(message));
            }
        }
    }

    /**
     * Deletes the whole batch in one deleteMessagesInDB call; null or empty input does nothing. On
     * failure the id of every non-null message is saved for a later retry.
     */
    public synchronized void delete(List<T> messages) {
        if (messages == null || messages.isEmpty()) {
            Logger.d(getTag(), "delete-> messages is null or empty");
            return;
        }
        try {
            Logger.d(getTag(), "deleteList-> start delete " + getMessageSimpleString(messages).toString() + " in DB");
            deleteMessagesInDB(messages);
            Logger.d(getTag(), "deleteList-> delete success: " + getMessageSimpleString(messages).toString());
        } catch (Exception e) {
            Logger.e(getTag(), "deleteList-> delete exception: " + getMessageSimpleString(messages).toString() + " error: " + e.getMessage());
            e.printStackTrace();
            CrashReport.postCatchedException(new RuntimeException("delete db error", e));
            CrashHandler.report("delete db error", getMessageIdx(messages).toString(), e);
            if (mSp != null) {
                mSp.saveDeleteFailure(getMessageIds(messages));
            }
        }
    }

    private List<Long> getMessageIds(List<T> data) {
        List<Long> ids = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            for (T message : data) {
                if (message == null) continue;
                ids.add(getMessageId(message));
            }
        }
        return ids;
    }

    /**
     * Retries earlier failed deletes first, so rows that should already be gone are not loaded
     * again. Returns null, not an empty list, when loading fails, so callers must check for null.
     */
    public synchronized List<T> getMessages() {
        handleDeleteFailure();
        try {
            return loadAllMessageFromDB();
        } catch (Exception e) {
            Logger.e(getTag(), "getMessages-> load all message from DB error: " + e.getMessage());
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            return null;
        }
    }

    /**
     * Clears the saved ids only after deleteMessageByIds returns; if it throws, the ids stay
     * stored and are tried again on the next call.
     */
    public synchronized void handleDeleteFailure() {
        if (mSp == null) {
            return;
        }
        List<Long> ids = mSp.getAllDeleteFailure();
        try {
            deleteMessageByIds(ids);
            mSp.removeDeleteFailure();
        } catch (Exception e) {
            Logger.e(getTag(), "handleDeleteFailure-> delete exception: " + ids.toString() + " error: " + e.getMessage());
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Copies messages first, so the caller's list is never changed and the later subList is a view
     * of the copy; a null list throws during the copy. With reportCount 20 and 25 messages: if the
     * switch is off, the first 20 are returned, nulls included; if it is on, nulls and blacklisted
     * messages are skipped until 20 are found or the list ends.
     */
    public synchronized List<T> getEnableUploadMessages(Strategy strategy, List<T> messages) {
        messages = new ArrayList<>(messages);
        int msgListSize = messages.size();
        int maxUploadSize = strategy.getReportCount();
        if (SwitchConfig.opt(SwitchConfig.Config.LOCAL_INTERCEPTOR)) {
            List<T> message = getCanUploadMessages(maxUploadSize, messages);
            if (message.isEmpty()) Logger.d(getTag(), "getEnableUploadMessages-> getEnableUploadMessages message is empty");
            return message;
        } else {
            if (msgListSize > maxUploadSize) {
                messages = messages.subList(0, maxUploadSize);
            }
        }
        return messages;
    }

    /**
     * Scans in order and stops once maxUploadSize messages are collected, so later messages are
     * never checked against the blacklist; a maxUploadSize of 0 or less gives an empty list.
     */
    private List<T> getCanUploadMessages(int maxUploadSize, List<T> messages) {
        List<T> result = new ArrayList<>();
        int i = 0;
        LimitBlacklist limitBlacklist = LimitBlacklist.getInstance();
        while (result.size() < maxUploadSize && i <= messages.size() - 1) {
            T message = messages.get(i++);
            if (message == null) continue;
            if (!limitBlacklist.contains(getMessageEventId(message))) {
                result.add(message);
            }
        }
        return result;
    }

    /**
     * Only logs and initialises the DBManager singleton with the given context.
     */
    public synchronized void init(Context context) {
        Logger.d(getTag(), "init");
        DBManager.getInstance().init(context);
    }
}
