/*
 * Starts the upload service in a separate process and watches whether it comes up. `init` must run
 * first: it stores the application context and the caller's own `ServiceConnection`.
 * `startService` binds through `connectionWrapper` and also schedules `reportRunnable` on the
 * main-thread handler. If the connection is reported within `REPORT_DELAY`, the timer is
 * cancelled; if not, a restart event is uploaded and, in test deploy mode, a toast is shown.
 * `restartHubbleProcess` lets only one delayed `startService` be pending at a time.
 */
package com.valravia.hubble.sdk.mananger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.baijiahulian.common.network2.HttpCallback;
import com.baijiahulian.common.network2.HttpResponse;
import com.baijiahulian.common.network2.HttpException;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.api.RequestManager;
import com.valravia.hubble.sdk.model.EventType;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.service.UploadService;
import com.valravia.hubble.sdk.utils.CrashHandler;
import com.valravia.hubble.sdk.utils.HubbleConstants;
import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.sdk.utils.MessageFactory;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * @see UploadService在独立进程中运行，本类用于独立进程的启动及重启
 */
public class ProcessManager {

    private static final String TAG = ProcessManager.class.getSimpleName();
    /**
     * UploadService在独立进程中运行，启动5s后没有收到进程启动通知，便认为进程启动失败
     */
    private static final int REPORT_DELAY = 5 * 1000;
    /**
     * 进程重启等待时间
     */
    private static final int RESTART_DELAY = 5 * 1000;

    /**
     * Lazily created singleton, guarded by the synchronized `getInstance`.
     */
    private static ProcessManager processManager;
    private Context context;
    /**
     * Timeout action: it fires only when no connection callback removed it within `REPORT_DELAY`.
     * It uploads an event but does not rebind by itself.
     */
    private Runnable reportRunnable = new Runnable() {
        @Override
        public void run() {
            sendRestartEvent();
        }
    };
    /**
     * Non-null only while a delayed restart is waiting; `restartHubbleProcess` uses it as a busy
     * flag.
     */
    private Runnable restartRunnable;

    /**
     * The caller's connection. It receives every connect and disconnect callback that
     * `connectionWrapper` gets.
     */
    private ServiceConnection sourceConnection;
    /**
     * Bound to the main looper, so both runnables run on the UI thread whichever thread posted
     * them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private ProcessManager() {
    }

    public static synchronized ProcessManager getInstance() {
        if (processManager == null) {
            processManager = new ProcessManager();
        }
        return processManager;
    }

    /**
     * Stores the application context rather than the given one, so the singleton does not hold an
     * Activity. Without this call `startService` only logs an error.
     */
    public void init(Context context, ServiceConnection sourceConnection) {
        this.context = context.getApplicationContext();
        this.sourceConnection = sourceConnection;
    }

    /**
     * Each call posts another copy of `reportRunnable`. A successful connection removes every
     * pending copy at once.
     */
    public void startService() {
        if (context == null) {
            Logger.e("Hubble start service, but context is null!");
            return;
        }
        Intent intent = new Intent(context, UploadService.class);
        Bundle bundle = new Bundle();
        // The deploy mode enum name travels to the service process as a string extra, since the
        // static field is not shared across processes.
        bundle.putString("bundle_data_deploy_mode", HubbleStatisticsSDK.hubbleDeployType.name());
        intent.putExtras(bundle);
        try {
            // Binding with `BIND_AUTO_CREATE` creates the service if needed. A thrown exception is
            // logged and reported, but execution continues to the timeout below.
            context.bindService(intent, connectionWrapper, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            CrashHandler.report("进程启动失败", e);
        }
        // The timeout is scheduled even when binding failed, so a failed start still leads to a
        // restart event after 5 s.
        handler.postDelayed(reportRunnable, REPORT_DELAY);
    }

    /**
     * Synchronized so two callers cannot both see a null `restartRunnable` and schedule two
     * restarts.
     */
    public synchronized void restartHubbleProcess() {
        // While a restart is pending, further requests are ignored. For example, three calls
        // within 5 s give a single `startService`.
        if (restartRunnable != null) {
            Logger.i("Hubble 正在重启!");
            return;
        }
        restartRunnable = new Runnable() {
            @Override
            public void run() {
                startService();
                // Cleared only after `startService` returns. Requests made before that point are
                // still treated as already in progress.
                restartRunnable = null;
            }
        };
        // A restart therefore takes up to 10 s before a failure is reported: 5 s of waiting here,
        // then another 5 s of `REPORT_DELAY`.
        handler.postDelayed(restartRunnable, RESTART_DELAY);
    }

    /**
     * Sits between the system and the caller's connection, so that a successful connect can also
     * cancel the timeout.
     */
    private ServiceConnection connectionWrapper = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (sourceConnection != null) {
                sourceConnection.onServiceConnected(name, service);
            }
            // Reports the successful start, then cancels the pending failure report.
            CrashHandler.report("进程启动成功", null);
            handler.removeCallbacks(reportRunnable);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (sourceConnection != null) {
                sourceConnection.onServiceDisconnected(name);
            }
        }
    };

    /**
     * Shows the toast only in the Test deploy type, and only when `init` has supplied a context.
     */
    private void showProcessRestartTip() {
        if (HubbleStatisticsSDK.hubbleDeployType == HubbleConstants.HubbleDeployType.Test) {
            if (context == null) {
                return;
            }
            Toast toast = Toast.makeText(context, "哈勃进程正在重启，请留意数据上报情况", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
        }
    }

    /**
     * Builds a single message and sends it straight through `RequestManager` on its own, without
     * any queue.
     */
    private void sendRestartEvent() {
        //这个地方会 弹出toast
        showProcessRestartTip();
        List<Message> messageList = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("reason", "");
        final Message message = MessageFactory.createMessageWithMapParams("default_tag", EventType.CLICK.getType(),
                "4721132146747392", map, null);

        messageList.add(message);
        try {
            // The response only decides what gets logged. Neither failure path retries or restarts
            // the process.
            RequestManager.sendStatisticsData(messageList, new HttpCallback() {
                @Override
                public void onResponse(Call call, HttpResponse response) {
                    if (response.isSuccessful()) {
                        Logger.d(TAG, "上报成功：" + message.simpleString());
                    } else {
                        Logger.d(TAG, "上报失败：code：" + response.getCode() + "msg: " + response.getMessage());
                    }
                }

                @Override
                public void onFailure(Call call, HttpException e) {
                    Logger.d("Batch_event", "上报失败 ：" + e.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }
}
