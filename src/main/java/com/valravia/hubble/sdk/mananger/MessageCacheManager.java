/*
 * Buffers messages in a separate SQLite file, "hubble_cache_db", and later hands them to a
 * MessageManagerImpl. Each save tags the message with a type code: "0" ordinary, "1" performance,
 * "2" instant. The insert is then queued on one background thread. sendCacheMessage queues a task
 * on that same thread, which loads every cached row, routes it to the manager method for its code
 * and deletes it. Since both kinds of task share a single-thread executor, saves submitted before
 * a send are stored before that send reads the table. If the database could not be opened, the DAO
 * stays null and each task returns without doing anything.
 */
package com.valravia.hubble.sdk.mananger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.MessageManagerImpl;
import com.valravia.hubble.sdk.greendao.gen.DaoMaster;
import com.valravia.hubble.sdk.greendao.gen.MessageCacheDao;
import com.valravia.hubble.sdk.greendao.helper.HubbleDatabaseOpenHelper;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.model.MessageCache;
import com.valravia.hubble.sdk.model.MessageCacheWrapper;
import com.valravia.hubble.sdk.model.MessageWrapper;
import com.valravia.hubble.sdk.utils.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageCacheManager {
    private static final String TAG = "MessageCacheManager";
    private static final String DB = "hubble_cache_db";
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile MessageCacheManager sManager;

    public static MessageCacheManager getInstance(Context context) throws RuntimeException {
        if (sManager == null) {
            synchronized (MessageCacheManager.class) {
                if (sManager == null) {
                    Context applicationContext = null;
                    // The do/while(false) only lets break choose one branch. A null argument falls
                    // back to the SDK's stored context; otherwise the argument's application
                    // context is used.
                    do {
                        if (context == null) {
                            applicationContext = HubbleStatisticsSDK.getContext();
                            break;
                        }
                        applicationContext = context.getApplicationContext();
                        break;
                    } while (false);
                    // Only the first call can throw; once an instance exists, the context argument
                    // is ignored.
                    if (applicationContext == null) {
                        throw new RuntimeException("application context is null, can't init MessageCacheManager");
                    }
                    sManager = new MessageCacheManager(applicationContext);
                }
            }
        }
        return sManager;
    }

    private MessageCacheManager(Context context) {
        HubbleDatabaseOpenHelper helper = new HubbleDatabaseOpenHelper(context, DB, null);
        // Open failures are reported and swallowed, which leaves mDb and mMessageCacheDao null.
        try {
            mDb = helper.getWritableDatabase();
            mMessageCacheDao = new DaoMaster(mDb).newSession().getMessageCacheDao();
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    private SQLiteDatabase mDb;
    private MessageCacheDao mMessageCacheDao;
    /**
     * A one-thread scheduled executor used only through submit, so tasks run one at a time in the
     * order they were submitted.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadScheduledExecutor();

    /**
     * 将普通上报的消息保存到缓存
     */
    public void saveOrdinaryMessage(Message message) {
        saveMessage(message, "0");
    }

    /**
     * 将性能上报的消息保存到缓存
     */
    public void savePerformanceMessage(Message message) {
        saveMessage(message, "1");
    }

    /**
     * 将实时上报的消息保存到缓存
     */
    public void saveInstantMessage(Message message) {
        saveMessage(message, "2");
    }

    private void saveMessage(final Message message, final String type) {
        // The caller returns before the row is written. message must not be null, because
        // simpleString is called on it here.
        Logger.d(TAG, "saveMessage-> submit runnable, " + message.simpleString());
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mMessageCacheDao == null) {
                        Logger.d(TAG, "saveMessage-> CacheDao is null，save failure! " + message.simpleString());
                        return;
                    }
                    Logger.d(TAG, "saveMessage-> insert into cache DB (type=" + type + "), " + message.toString());
                    // A negative row id is logged as a failure. Exceptions are logged and
                    // reported, so a failed save is dropped and not retried.
                    long insert = mMessageCacheDao.insert(new MessageCacheWrapper(message, type));
                    if (insert < 0) {
                        Logger.d(TAG, "saveMessage-> insert failure: " + message.toString());
                    } else {
                        Logger.d(TAG, "saveMessage-> insert success: " + message.toString());
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "saveMessage-> insert exception: " + message.simpleString() + " error: " + e.getMessage());
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                }
            }
        });
    }

    /**
     * 从缓存发送消息
     */
    public void sendCacheMessage(final MessageManagerImpl messageManager) {
        Logger.d(TAG, "sendCacheMessage-> submit runnable");
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                if (mMessageCacheDao == null) {
                    Logger.d(TAG, "sendCacheMessage-> CacheDao is null!");
                    return;
                }
                // With no live binder, nothing is loaded or deleted, and the rows stay cached for
                // a later call.
                if (messageManager == null || !messageManager.isBinderAlive()) {
                    Logger.d(TAG, "sendCacheMessage-> messageManager is null or not alive!");
                    return;
                }
                List<MessageCache> list = mMessageCacheDao.loadAll();
                if (list == null || list.size() <= 0) {
                    Logger.d(TAG, "sendCacheMessage-> cached messages is empty!");
                    return;
                }
                Logger.d(TAG, "sendCacheMessage-> CacheDB中数据开始发送到hubble进程：" + list.size() + "条");
                for (MessageCache messageCache : list) {
                    MessageWrapper messageWrapper = new MessageWrapper(messageCache);
                    // Every resent record carries the trace "process" in addition to the traces it
                    // was cached with.
                    messageWrapper.addTrace("process");
                    if ("0".equals(messageCache.getType())) {
                        Logger.d(TAG, "sendCacheMessage-> ordinary 上报发送到hubble进程：" + messageWrapper.simpleString());
                        messageManager.addMessage(messageWrapper);
                    } else if ("1".equals(messageCache.getType())) {
                        Logger.d(TAG, "sendCacheMessage-> performance 上报发送到hubble进程：" + messageWrapper.simpleString());
                        messageManager.sendPerformanceMessage(messageWrapper);
                    } else if ("2".equals(messageCache.getType())) {
                        Logger.d(TAG, "sendCacheMessage-> instant 上报发送到hubble进程：" + messageWrapper.simpleString());
                        messageManager.sendInstantMessage(messageWrapper);
                    }
                    // The row is deleted after dispatch whatever its type code, so a row with an
                    // unknown code is dropped without being sent. An exception from a send method
                    // stops the loop and leaves the remaining rows for the next call.
                    mMessageCacheDao.delete(messageCache);
                }

            }
        });
    }
}
