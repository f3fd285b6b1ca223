/*
 * Collects report messages and uploads them to a server in batches on its own handler thread.
 * sendMessage and sendDbMessage post work to HubbleHandler, whose callbacks run here on that
 * thread. Those callbacks convert and persist each object through MessageHandler, add it to an
 * in-memory pool and call sendMessage2Server. sendMessage2Server applies the Strategy's report
 * mode and thresholds, and batchSend hands the chosen list to IAPIService. BatchSendCallback then
 * deletes what was sent or starts retries and back-off. The isSending flag is shared state: while
 * it is set, no new batch starts, so any path that does not issue a request must clear it.
 */
package com.valravia.hubble.sdk;

import android.content.Context;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.baijiahulian.common.network2.HttpResponse;
import com.valravia.hubble.sdk.utils.CrashHandler;
import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.sdk.utils.NetworkUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

/**
 * 上传数据
 */
public class HubbleClient<T, O> implements HubbleHandler.IHandlerCallback<O> {

    private static final String TAG = "HubbleClient";
    private static final String THREAD_TAG = "Hubble client thread";

    /**
     * Bound to mHubbleThread's looper, so every HubbleHandler callback into this class runs one at
     * a time on that thread.
     */
    private final HubbleHandler<O> mHandler;
    private final HandlerThread mHubbleThread;
    /**
     * Copy-on-write, so iterating the pool while another thread adds or removes items does not
     * throw ConcurrentModificationException.
     */
    private final List<T> mMessagePool;
    private final IAPIService<T> mApi; //API 接口
    private final Strategy mStrategy; // 上报策略
    private final MessageHandler<T, O> mMessageHandler; //消息处理
    private final String mName;

    /**
     * Added to the strategy's delay count once retries are used up, which raises the pool size a
     * non-forced send waits for; reset to 0 after a successful upload.
     */
    private int mDelay; //延迟上报的条数
    /**
     * Only computed in the constructor, so later setDelayCount calls do not change it.
     */
    private int mDelayUpperLimit; //延迟上报最大的条数
    private static final int DELAY_UPPER_STEP = 5; //计算延迟上限的除数
    private static final int MIN_DELAY_UPPER_LIMIT = 2;
    /**
     * True from the moment sendMessage2Server decides to send until the request ends or is
     * abandoned; it blocks overlapping batches.
     */
    private boolean isSending;
    /**
     * Counts failed uploads since the last success or since retries were last used up.
     */
    private int mRetryCount;

    private HubbleClient(Builder<T, O> builder) {
        mApi = builder.mApi;
        mMessageHandler = builder.mMessageHandler;
        mStrategy = builder.mStrategy;
        mName = builder.mName;
        // Must come after mStrategy is assigned, because it reads the delay count; build() makes
        // sure a Strategy is always present.
        updateDelayUpperLimit();
        mMessagePool = new CopyOnWriteArrayList<>();
        mHubbleThread = new HandlerThread(THREAD_TAG, Process.THREAD_PRIORITY_DEFAULT);
        // The thread must be started before getLooper, which waits until the thread has created
        // its looper.
        mHubbleThread.start();
        Looper looper = mHubbleThread.getLooper();
        mHandler = new HubbleHandler<>(looper);
        mHandler.registerHandlerCallback(this);
    }

    private void updateDelayUpperLimit() {
        // Example: a delay count of 20 gives 20 / 5 = 4, so the limit is 4; a delay count of 7
        // gives 1, so the minimum of 2 is used.
        mDelayUpperLimit = Math.max(MIN_DELAY_UPPER_LIMIT, (mStrategy.getDelayCount() / DELAY_UPPER_STEP));
    }

    /**
     * init
     */
    public void init(final Context context) {
        Logger.d(mName + TAG, "init");
        // Posted before sendDbMessage's message, and the handler runs posts in order, so
        // MessageHandler is initialised on the worker thread before the first database read.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMessageHandler != null) {
                    mMessageHandler.init(context);
                }
            }
        });
        sendDbMessage();
    }

    /**
     * 回收资源
     */
    public void recycle() {
        // The callback is cleared first, so a message that is already being dispatched finds no
        // callback; pending messages and the periodic upload chain are then dropped.
        mHandler.unregisterHandlerCallback();
        mHandler.removeCallbacksAndMessages(null);
        // quitSafely lets messages that are already due finish before the looper stops; older
        // platforms only have quit, which drops them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mHubbleThread.quitSafely();
        }else {
            mHubbleThread.quit();
        }
        if (mMessageHandler != null) {
            mMessageHandler.recycle();
        }
    }

    /**
     * 发送消息
     */
    public void sendMessage(O object) {
        Logger.d(mName + TAG, "sendMessage-> 分发消息到 HubbleHandler");
        // A null object adds nothing; it only triggers another non-forced send attempt. onFailed
        // and BatchSendCallback use this.
        mHandler.postAddMessage(object);
    }

    /**
     * 发送DB中的消息
     */
    public void sendDbMessage() {
        Logger.d(mName + TAG, "sendDbMessage-> 分发消息到 HubbleHandler");
        mHandler.postSendDbMessage();
    }

    @Override
    public void onSendMessageByDatabase() {
        Logger.d(mName + TAG, "onSendMessageByDatabase-> isSending：" + isSending);
        // While a batch is in flight the database is not read; after a success, BatchSendCallback
        // calls sendDbMessage again when the pool is empty.
        if (mMessageHandler == null || isSending) {
            Logger.d(mName + TAG, "onSendMessageByDatabase-> mMessageHandler is null");
            return;
        }
        List<T> messageList = mMessageHandler.getMessages();
        if (messageList == null || messageList.size() <= 0) {
            Logger.d(mName + TAG, "onSendMessageByDatabase-> DB中没有可上传的数据");
            return;
        }
        for (T message : messageList) {
            // contains uses equals, so a message that was reloaded from the database and is
            // already pooled is not added twice and gets no second trace.
            if (mMessagePool.contains(message)) {
                continue;
            }
            String trace = "net:" + NetworkUtil.isConnected() + "_" + NetworkUtil.getCurrentNetwork() + "_fromDB";
            mMessageHandler.addMessageTrace(message, trace);
            mMessagePool.add(message);
        }
        Logger.d(mName + TAG, "onSendMessageByDatabase-> 加载DB数据后的内存中数据量：" + mMessagePool.size() + "条");
        // Forced, so the report mode and thresholds are skipped and whatever the handler selects
        // is sent right away.
        sendMessage2Server(true);
    }

    @Override
    public void onUploadMessage(boolean isForce) {
        Logger.d(mName + TAG, "onUploadMessage");
        sendMessage2Server(isForce);
    }

    @Override
    public void onSendMessage(O message) {
        Logger.d(mName + TAG, "onSendMessage-> 收到上报数据");
        if (mMessageHandler == null) {
            Logger.d(mName + TAG, "onSendMessage-> mMessageHandler is null");
            return;
        }
        // A null message only triggers a send check.
        if (message != null) {
            T data = mMessageHandler.transformMessage(message);
            // Written to the database before it is pooled, so an item that has not been uploaded
            // can be reloaded later by onSendMessageByDatabase.
            mMessageHandler.addMessage2DB(data);
            Logger.d(mName + TAG, "onSendMessage-> 数据加到内存 Message Pool");
            mMessagePool.add(data);
        }
        sendMessage2Server(false);
    }

    /**
     * 将数据上传到服务器
     */
    private synchronized void sendMessage2Server(boolean isForce) {
        Logger.d(mName + TAG, "sendMessage2Server-> isSending=" + isSending + " / isForce=" + isForce);
        if (isSending) {
            return;
        }
        isSending = true;
        if (isForce) {
            Logger.i(mName + TAG, "sendMessage2Server-> Forced report!");
            batchSend();
            return;
        }
        // Example: a delay count of 10 plus an mDelay of 3 means 13 pooled messages are needed
        // before a delayed send.
        int delayCount = mStrategy.getDelayCount() + mDelay;
        Logger.d(mName + TAG, "sendMessage2Server-> mDelayCount=" + delayCount
                + " / mReportCount=" + mStrategy.getReportCount()
                + " / messageCount=" + mMessagePool.size()
                + " / mReportMode=" + mStrategy.getReportMode());
        switch (mStrategy.getReportMode()) {
            case delay:
                // Delay mode: sends only when the pool has reached the threshold and a network is
                // connected; otherwise it releases the flag and waits for the next trigger.
                if (mMessagePool.size() >= delayCount && NetworkUtil.isConnected()) {
                    batchSend();
                } else {
                    isSending = false;
                }
                break;
            case realTime:
                if (NetworkUtil.isConnected()) {
                    batchSend();
                } else {
                    isSending = false;
                }
                break;
            // On Wi-Fi, any pool size is sent; on another connection, it waits for the delay
            // threshold; offline, nothing is sent.
            case wifiRealTime:
                if (NetworkUtil.isWifi()) {
                    batchSend();
                } else if (NetworkUtil.isConnected()) {
                    if (mMessagePool.size() >= delayCount) {
                        batchSend();
                    } else {
                        isSending = false;
                    }
                } else {
                    isSending = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 批量发送
     */
    private void batchSend() {
        Logger.d(mName + TAG, "batchSend-> 开始批量上报");
        List<T> sendingList = null;
        try {
            // MessageHandler chooses from the pool what to upload under the strategy. An
            // exception, including one from a null handler, is reported and treated as an empty
            // list, which clears isSending below.
            sendingList = mMessageHandler.getEnableUploadMessages(mStrategy, mMessagePool);
        } catch (Exception e) {
            Logger.e(mName + TAG, "batchSend-> 获取可上报数据异常");
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
        if (sendingList == null || sendingList.size() <= 0) {
            isSending = false;
            Logger.d(mName + TAG, "batchSend-> 可上报列表为空");
            return;
        }
        Logger.d(mName + TAG, "batchSend-> 获取到可上报数据：" + sendingList.toString());
        Logger.d(mName + TAG, "batchSend-> send size = " + sendingList.size()
                + " / pool size = " + mMessagePool.size()
                + " / BATCH_TO_SERVER_MAX = " + mStrategy.getReportCount());
        try {
            if (mApi != null) {
                // isSending stays set until BatchSendCallback reports back; if request itself
                // throws, the catch below clears it.
                mApi.request(sendingList, new BatchSendCallback(sendingList));
            } else {
                isSending = false;
            }
        } catch (Exception e) {
            Logger.d(mName + TAG, "batchSend-> 上传接口异常：" + e.getMessage() + ", msgList = " + sendingList.toString());
            e.printStackTrace();
            CrashHandler.report(mName + " Hubble Client 调用上传接口异常", e);
            isSending = false;
        }
    }


    /**
     * 设置上报周期
     */
    public void setInterval(int interval) {
        Logger.d(mName + TAG, "setInterval-> interval = " + interval);
        // Also starts the periodic upload, because HubbleHandler.setInterval stops and then
        // restarts it.
        mHandler.setInterval(interval);
    }

    /**
     * 设置上传模式
     */
    public void setReportMode(String modeName) {
        Logger.d(mName + TAG, "setReportMode-> modeName = " + modeName);
        mStrategy.setReportMode(modeName);
    }

    /**
     * 设置延迟上报的数量
     */
    public void setDelayCount(int delayCount) {
        Logger.d(mName + TAG, "setDelayCount-> delayCount = " + delayCount);
        // The upper limit is not recomputed.
        mStrategy.setDelayCount(delayCount);
    }

    /**
     * 设置上报数量
     */
    public void setReportCount(int reportCount) {
        Logger.d(mName + TAG, "setReportCount-> reportCount = " + reportCount);
        mStrategy.setReportCount(reportCount);
    }

    /**
     * Retries re-run a non-forced send through the handler. Once they are used up, the send
     * threshold is raised. Example: a delay count of 10, 12 pooled messages and a limit of 2 give
     * mDelay = 12 - 10 + 2 = 4, so the threshold becomes 14. When the pool is below the delay
     * count, mDelay is left as it was.
     */
    private void onFailed() {
        isSending = false;
        if (!mStrategy.isSupportRetry()) {
            return;
        }
        Logger.d(mName + TAG, "onFailed-> retry：" + mRetryCount + "/" + mStrategy.getRetryTimes() + ", delay = " + mDelay);
        if (mRetryCount < mStrategy.getRetryTimes()) {
            Logger.d(mName + TAG, "onFailed-> 重试");
            // Posts a trigger-only message, so the retry goes through the mode checks in
            // sendMessage2Server.
            sendMessage(null);
            mRetryCount++;
            return;
        }
        mRetryCount = 0;
        if (mMessagePool.size() >= mStrategy.getDelayCount()) {
            mDelay = mMessagePool.size() - mStrategy.getDelayCount() + mDelayUpperLimit;
        }
    }

    /**
     * 开启一个循环上传数据的任务
     * 用在间隔上报的 case 中
     */
    public void startUploadMessageTimeTask() {
        // Each call posts one more upload message, and each such message reschedules itself, so
        // calling this twice gives two repeating chains; stop removes them all.
        Logger.d(mName + TAG, "startUploadMessageTimeTask");
        mHandler.startUploadMessageTimeTask();
    }

    /**
     * 取消无限循环上传数据的任务
     */
    public void stopUploadMessageTimeTask() {
        Logger.d(mName + TAG, "stopUploadMessageTimeTask");
        mHandler.stopUploadMessageTimeTask();
    }

    /**
     * 请求接口的回调
     */
    private class BatchSendCallback implements IAPIService.IAPICallback {
        List<T> sendingList;

        public BatchSendCallback(List<T> sendingList) {
            this.sendingList = sendingList;
        }

        @Override
        public void onSuccess(Call call, HttpResponse response) {
            // Locks the same monitor as sendMessage2Server, so removing items and clearing the
            // flag happen as one step for any send decision.
            synchronized (HubbleClient.this) {
                Logger.d(mName + TAG, "batchSend-> success! " + sendingList.toString());
                if (mMessageHandler == null) {
                    Logger.d(mName + TAG, "batchSend-> mMessageHandler is null");
                    return;
                }
                mMessageHandler.delete(sendingList);
                // removeAll matches by equals, so messages added during the upload stay in the
                // pool.
                mMessagePool.removeAll(sendingList);
                Logger.d(mName + TAG, "batchSend-> 内存中剩余待上传数据：" + mMessagePool.size() + "条");
                isSending = false;
                // Keeps draining: a non-empty pool triggers another mode-based send, and an empty
                // one reloads the database, which forces a send if it finds rows.
                if (mMessagePool.size() > 0) {
                    Logger.d(mName + TAG, "batchSend-> 继续上传内存中数据");
                    sendMessage(null);
                } else {
                    Logger.d(mName + TAG, "batchSend-> 继续上传 DB 中数据");
                    sendDbMessage();
                }
                // A success resets retries and the extra delay, bringing the threshold back to the
                // strategy's delay count.
                mRetryCount = 0;
                mDelay = 0;
            }

        }

        @Override
        public void onFailure(String reason, Exception exception) {
            Logger.e(mName + TAG, "batchSend-> failed! " + (exception == null ? "" : exception.getMessage()) + ", msgList = " + sendingList.toString());
            if (exception != null) {
                CrashReport.postCatchedException(exception);
            }
            // mApi is non-null here, because a request was made through it; the message index list
            // identifies the batch that failed.
            CrashHandler.report(mApi.getApi() + reason, mMessageHandler != null ? mMessageHandler.getMessageIdx(sendingList).toString() : "", exception);
            onFailed();
        }
    }


    /**
     * 构建器
     *
     * @param <T> API数据
     */
    public static class Builder<T, S> {
        private IAPIService<T> mApi;
        private MessageHandler<T, S> mMessageHandler;
        private Strategy mStrategy;
        private String mName;

        public Builder<T, S> api(IAPIService<T> api) {
            mApi = api;
            return this;
        }

        public Builder<T, S> setMessageHandler(MessageHandler<T, S> handler) {
            mMessageHandler = handler;
            return this;
        }

        public Builder<T, S> config(Strategy config) {
            mStrategy = config;
            return this;
        }

        public Builder<T, S> name(String name) {
            mName = name;
            return this;
        }

        /**
         * With no strategy set, the default one from Strategy.getDfeConfig is used; the api and
         * the handler may stay null, and then nothing is uploaded.
         */
        public HubbleClient<T, S> build() {
            if (mStrategy == null) {
                mStrategy = Strategy.getDfeConfig();
            }
            return new HubbleClient<>(this);
        }
    }
}
