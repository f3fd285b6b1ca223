/*
 * Holds one lazily created, process-wide greenDAO session over the SQLite file "hubble_db". It
 * offers insert, load and delete calls for three tables: plain messages, instant messages and
 * performance messages. init must run first because it creates the open helper; each data call
 * then goes through getDaoSession, which reopens the database if recycle closed it. All public
 * methods lock the same instance, so calls from different threads run one at a time. Data calls
 * pass their failures on as exceptions, while init only logs and reports them.
 */
package com.valravia.hubble.sdk.mananger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valravia.hubble.sdk.greendao.gen.DaoMaster;
import com.valravia.hubble.sdk.greendao.gen.DaoSession;
import com.valravia.hubble.sdk.greendao.gen.InstantMessageDao;
import com.valravia.hubble.sdk.greendao.gen.MessageDao;
import com.valravia.hubble.sdk.greendao.gen.PerformanceMsgDao;
import com.valravia.hubble.sdk.greendao.helper.HubbleDatabaseOpenHelper;
import com.valravia.hubble.sdk.instant.InstantMessage;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.shunt.performance.PerformanceMsg;
import com.valravia.hubble.sdk.utils.CrashHandler;
import com.valravia.hubble.sdk.utils.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

public class DBManager {

    private static final String TAG = "DBManager";

    /**
     * The nested holder class is loaded only on the first getInstance call, which gives lazy
     * creation without explicit locking.
     */
    private static class Holder {
        private static final DBManager INSTANCE = new DBManager();
    }

    public static DBManager getInstance() {
        return Holder.INSTANCE;
    }

    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    private SQLiteDatabase mDatabase;
    private HubbleDatabaseOpenHelper mDbHelper;
    /**
     * Set true only after initFirst returns, and cleared by recycle so that a later init builds
     * the session again.
     */
    private volatile boolean isInited;

    private DBManager() {
    }

    public synchronized void init(Context context) {
        // Repeated init calls do nothing until recycle resets the flag.
        if (isInited) {
            //已经初始化过
            return;
        }
        // Only the application context is passed on, so the helper never holds a short-lived
        // component such as an Activity.
        initFirst(context.getApplicationContext());
        isInited = true;
    }

    private synchronized void initFirst(Context context) {
        Logger.d(TAG, "首次数据库初始化");
        // The helper is created once and kept across recycle, which lets getDaoSession reopen the
        // database without another init.
        if (mDbHelper == null) {
            mDbHelper = new HubbleDatabaseOpenHelper(context, "hubble_db", null);
        }
        // If opening fails, the error is logged and reported and the session fields stay null.
        // isInited is still set, so the next data call retries the open through getDaoSession.
        try {
            mDatabase = mDbHelper.getWritableDatabase();
            if (mDatabase != null) {
                mDaoMaster = new DaoMaster(mDatabase);
                mDaoSession = mDaoMaster.newSession();
            }
        } catch (Exception e) {
            Logger.e(TAG, "数据库初始化异常 ：" + e.getMessage());
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    private synchronized DaoSession getDaoSession() throws Exception {
        // Covers both a failed init and a database closed by recycle. Unlike in init, an exception
        // from opening here is thrown to the caller.
        if (mDatabase == null || !mDatabase.isOpen()) {
            Logger.d(TAG, "mDatabase == null or mDatabase not open");
            mDatabase = mDbHelper.getWritableDatabase();
            mDaoMaster = new DaoMaster(mDatabase);
            mDaoSession = mDaoMaster.newSession();
        }
        Logger.d(TAG, "dao session:" + mDaoSession.hashCode());
        return mDaoSession;
    }

    public synchronized void recycle() {
        CrashHandler.report("数据库recycler:" + hashCode(), null);
        // When no database is open, nothing happens and isInited keeps its value.
        if (mDatabase != null) {
            mDatabase.close();
            mDaoMaster = null;
            mDaoSession = null;
            mDatabase = null;
            isInited = false;
        }
    }

    public synchronized long insertMessage(Message message) throws Exception {
        return getDaoSession().getMessageDao().insert(message);
    }

    public synchronized List<Message> loadAllMessage() throws Exception {
        return getDaoSession().getMessageDao().loadAll();
    }

    public synchronized void deleteMessageByIds(List<Long> ids) throws Exception {
        // Null or empty input returns before the session is fetched, so no database is opened.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        MessageDao dao = getDaoSession().getMessageDao();
        for (Long key : ids) {
            if (key == null) {
                continue;
            }
            // Null keys are skipped, and each remaining key is deleted in its own transaction, so
            // a failure part-way keeps the earlier deletions.
            dao.deleteByKeyInTx(key);
        }

    }

    public synchronized void deleteMessage(Message message) throws Exception {
        if (message == null) {
            return;
        }
        MessageDao dao = getDaoSession().getMessageDao();
        // An entity without a key was never stored, so it is skipped instead of being passed to
        // delete.
        if (dao.hasKey(message)) {
            dao.deleteInTx(message);
        }
    }

    public synchronized void deleteMessages(List<Message> messages) throws Exception {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        MessageDao dao = getDaoSession().getMessageDao();
        for (Message message : messages) {
            if (message == null) {
                continue;
            }
            if (dao.hasKey(message)) {
                dao.deleteInTx(message);
            }
        }
    }

    public synchronized long insertInstantMessage(InstantMessage instantMessage) throws Exception {
        return getDaoSession().getInstantMessageDao().insert(instantMessage);
    }

    public synchronized void deleteInstantMessage(InstantMessage instantMessage) throws Exception {
        if (instantMessage == null) {
            return;
        }
        InstantMessageDao dao = getDaoSession().getInstantMessageDao();
        if (dao.hasKey(instantMessage)) {
            dao.delete(instantMessage);
        }
    }

    public synchronized List<InstantMessage> loadAllInstantMessage() throws Exception {
        return getDaoSession().getInstantMessageDao().loadAll();
    }

    public synchronized void deleteInstantMessageByIds(List<Long> ids) throws Exception {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        InstantMessageDao dao = getDaoSession().getInstantMessageDao();
        for (Long key : ids) {
            if (key == null) {
                continue;
            }
            dao.deleteByKeyInTx(key);
        }

    }

    /**
     * Follows deleteMessages: null entries and entities without a key are skipped, and each stored
     * one is removed in its own transaction.
     */
    public synchronized void deleteInstantMessage(List<InstantMessage> messages) throws Exception {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        InstantMessageDao dao = getDaoSession().getInstantMessageDao();
        for (InstantMessage message : messages) {
            if (message == null) {
                continue;
            }
            if (dao.hasKey(message)) {
                dao.deleteInTx(message);
            }
        }
    }

    public synchronized long insertPerformanceMessage(PerformanceMsg message) throws Exception {
        return getDaoSession().getPerformanceMsgDao().insert(message);
    }

    public synchronized void deletePerformanceMessage(PerformanceMsg message) throws Exception {
        if (message == null) {
            return;
        }
        PerformanceMsgDao dao = getDaoSession().getPerformanceMsgDao();
        if (dao.hasKey(message)) {
            dao.delete(message);
        }
    }

    public synchronized List<PerformanceMsg> loadAllPerformanceMessage() throws Exception {
        return getDaoSession().getPerformanceMsgDao().loadAll();
    }

    /**
     * The performance-table methods keep the same null, empty and missing-key rules as the two
     * tables above.
     */
    public synchronized void deletePerformanceMessageByIds(List<Long> ids) throws Exception {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        PerformanceMsgDao dao = getDaoSession().getPerformanceMsgDao();
        for (Long key : ids) {
            if (key == null) {
                continue;
            }
            dao.deleteByKeyInTx(key);
        }
    }

    public synchronized void deletePerformanceMessage(List<PerformanceMsg> messages) throws Exception {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        PerformanceMsgDao dao = getDaoSession().getPerformanceMsgDao();
        for (PerformanceMsg message : messages) {
            if (message == null) {
                continue;
            }
            if (dao.hasKey(message)) {
                dao.deleteInTx(message);
            }
        }
    }
}
