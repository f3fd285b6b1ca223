/*
 * Runs on the client's worker looper and turns posted requests into IHandlerCallback calls on that
 * thread. It uses three message codes: add a message (obj carries the payload, which may be null),
 * load from the database, and a forced periodic upload that reschedules itself every mInterval
 * milliseconds. When no callback is registered, incoming messages are dropped.
 */
package com.valravia.hubble.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hubble handler
 */
public class HubbleHandler<O> extends Handler {
    private IHandlerCallback<O> mCallback;
    private static final int MESSAGE_WHAT_ADD_MESSAGE = 16;
    private static final int MESSAGE_WHAT_SEND_DB_MESSAGE = 17;
    private static final int MESSAGE_WHAT_UPLOAD_MESSAGE = 21;
    /**
     * 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    private int mInterval = 5 * 60 * 1000;//无限循环上报任务的时间间隔

    public interface IHandlerCallback<O> {
        void onSendMessage(O msg);

        void onSendMessageByDatabase();

        void onUploadMessage(boolean isForce);
    }

    public HubbleHandler(Looper looper) {
        super(looper);
    }

    /**
     * 注册消息回调接口
     */
    public void registerHandlerCallback(IHandlerCallback<O> mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * 清除消息回调接口
     */
    public void unregisterHandlerCallback() {
        this.mCallback = null;
        // This also removes a pending periodic upload message, which ends its repeat chain.
        removeCallbacksAndMessages(null);
    }

    /**
     * 添加消息
     */
    public void postAddMessage(O message) {
        Message msg = obtainMessage();
        msg.what = MESSAGE_WHAT_ADD_MESSAGE;
        msg.obj = message;
        sendMessage(msg);
    }

    /**
     * 发送DB消息
     */
    public void postSendDbMessage() {
        sendEmptyMessage(MESSAGE_WHAT_SEND_DB_MESSAGE);
    }

    /**
     * 开启无限循环的数据上传任务
     */
    public void startUploadMessageTimeTask() {
        sendEmptyMessage(MESSAGE_WHAT_UPLOAD_MESSAGE);
    }

    /**
     * 停止无限循环的数据上传任务
     */
    public void stopUploadMessageTimeTask() {
        removeMessages(MESSAGE_WHAT_UPLOAD_MESSAGE);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (mCallback == null) {
            return;
        }
        switch (msg.what) {
            case MESSAGE_WHAT_ADD_MESSAGE: //需要将数据加入到内存池中
                // The cast is unchecked; a null obj reaches the callback as null, meaning "only
                // check whether to send".
                mCallback.onSendMessage(msg.obj == null ? null : (O) msg.obj);
                break;
            case MESSAGE_WHAT_SEND_DB_MESSAGE: //需要将DB中的数据读取到内存池中
                mCallback.onSendMessageByDatabase();
                break;
            case MESSAGE_WHAT_UPLOAD_MESSAGE: //需要进行数据批量上报（间隔类）
                mCallback.onUploadMessage(true);
                // Rescheduled after the forced upload, so the loop continues until
                // stopUploadMessageTimeTask removes the pending message.
                sendEmptyMessageDelayed(MESSAGE_WHAT_UPLOAD_MESSAGE, mInterval);
                break;
        }
    }

    /**
     * 设置周期上报间隔
     */
    public void setInterval(int interval) {
        // The stop and start remove the pending tick and fire one now, so the new interval applies
        // from this tick. This starts the task even if it was not running.
        this.mInterval = interval;
        stopUploadMessageTimeTask();
        startUploadMessageTimeTask();
    }
}
