/*
 * Forwards SDK calls to an IMessageManager, running each call as a Task on one static
 * single-thread executor. Callers therefore never block, and calls run one at a time in submission
 * order. A Task catches any Throwable from its call, logs and reports it, asks HubbleStatisticsSDK
 * to restart the Hubble process, and then runs its onError hook. Only the three message-sending
 * methods override that hook, saving the message into the local MessageCacheManager under a scene
 * code; the configuration and control calls have no fallback. As an IAppStateChangeListener, the
 * class forwards app state changes the same way.
 */
package com.valravia.hubble.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.valravia.hubble.sdk.listener.IAppStateChangeListener;
import com.valravia.hubble.sdk.mananger.MessageCacheManager;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.model.SystemInfo;
import com.valravia.hubble.sdk.utils.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageManagerImpl implements IAppStateChangeListener {
    private static final String TAG = MessageManagerImpl.class.getSimpleName();
    /**
     * Read when each task runs, not when it is submitted; if it is null, the call throws inside
     * the task and goes through the same error path.
     */
    private IMessageManager MSG_MANAGER;

    /**
     * Static, so every instance shares one queue and one worker thread.
     */
    private static final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public MessageManagerImpl(IMessageManager sender) {
        MSG_MANAGER = sender;
    }

    /**
     * Inner class, so its anonymous subclasses can reach MSG_MANAGER and the outer helper methods.
     */
    abstract class Task implements Runnable {

        @Override
        public void run() {
            try {
                execute();
            } catch (Throwable t) {
                t.printStackTrace();
                Logger.e(TAG,"hubble进程通信失败，error = " + Log.getStackTraceString(t));
                CrashReport.postCatchedException(t);
                HubbleStatisticsSDK.restartHubbleProcess();
                onError();
            }
        }

        /**
         * Does nothing by default; when a task that keeps this default fails, its call is neither
         * retried nor cached.
         */
        void onError() {}

        abstract void execute() throws Throwable;
    }

    /**
     * Returns false when no manager or no binder is set; otherwise returns the binder's own
     * liveness check.
     */
    public boolean isBinderAlive() {
        if (MSG_MANAGER != null && MSG_MANAGER.asBinder() != null) {
            return MSG_MANAGER.asBinder().isBinderAlive();
        }
        return false;
    }

    /**
     * Maps the scene code to a flag, then maps the flag to a cache method. For example,
     * sendPerformanceMessage passes 1, which becomes flag 2 and calls savePerformanceMessage.
     * sendInstantMessage passes 2, which becomes flag 1 and calls saveInstantMessage. addMessage
     * passes 0, which calls saveOrdinaryMessage.
     */
    private void saveMessageToCache(Message message, final String scene) {
        Logger.d(TAG, "saveMessageToCache-> 上报加入缓存DB: " + message.simpleString());
        try {
            MessageCacheManager manager = MessageCacheManager.getInstance(HubbleStatisticsSDK.getContext());
            // 0: ordinary, 1: instant, 2: performance; unknown scenes are not cached
            int flagType = -1;
            switch (scene) {
                case "0" :
                    flagType = 0;
                    break;
                case "1" :
                    flagType = 2;
                    break;
                case "2" :
                    flagType = 1;
                    break;
                default:
                    break;
            }
            switch (flagType) {
                case 1:
                    manager.saveInstantMessage(message);
                    break;
                case 2:
                    manager.savePerformanceMessage(message);
                    break;
                case 0:
                    manager.saveOrdinaryMessage(message);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "saveMessageToCache-> 上报加入缓存DB出错：" +  e.getMessage());
        }
    }

    /**
     * If the call fails, the message falls back to the ordinary cache through scene 0.
     */
    public void addMessage(Message message) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.addMessage(message);
            }

            @Override
            void onError() {
                saveMessageToCache(message, "0");
            }
        });
    }

    public void sendDBMessage() {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.sendDBMessage();
            }
        });
    }

    public void startTimerTask() {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.startTimerTask();
            }
        });
    }

    public void stopTimerTask() {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.stopTimerTask();
            }
        });
    }

    public void setRestrictNetwork(boolean isRestrictNetwork) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.setRestrictNetwork(isRestrictNetwork);
            }
        });
    }

    public void setReportNetwork(int reportNetwork) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.setReportNetwork(reportNetwork);
            }
        });
    }

    public void setTimeTaskInterval(int timeTaskInterval) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.setTimeTaskInterval(timeTaskInterval);
            }
        });
    }

    public void setReportMode(final String mode) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.setReportMode(mode);
            }
        });
    }

    public void setDelayCount(int delayCount) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.setDelayCount(delayCount);
            }
        });
    }

    public void setReportCount(int reportCount) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.setReportCount(reportCount);
            }
        });
    }

    public void setDebug(String debug) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.setDebug(debug);
            }
        });
    }

    public void setEnableCollectUserData(boolean enable) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.setEnableCollectUserData(enable);
            }
        });
    }

    public void setSystemInfo(final SystemInfo systemInfo) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.setSystemInfo(systemInfo);
            }
        });
    }

    public void setDefaultAppInfo(final AppInfo appInfo) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.setDefaultAppInfo(appInfo);
            }
        });
    }

    public void sendAppStartEvent() {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.sendAppStartEvent();
            }
        });
    }

    public void sendPerformanceMessage(final Message message) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.sendPerformanceMessage(message);
            }

            @Override
            void onError() {
                saveMessageToCache(message, "1");
            }
        });
    }

    public void sendInstantMessage(final Message message) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.sendInstantMessage(message);
            }

            @Override
            void onError() {
                saveMessageToCache(message, "2");
            }
        });
    }

    /**
     * Passes all settings to the manager in one queued call; because the executor is
     * single-threaded, calls submitted after init reach the manager after it, for example an
     * addMessage made right after startup.
     */
    public void init(final boolean isRestrictNetwork,
                     final int reportNetwork,
                     final String reportMode,
                     final int delayCount,
                     final int reportCount,
                     final String isDebug,
                     final boolean enableCollectUserData,
                     final SystemInfo systemInfo,
                     final AppInfo appInfo,
                     final long initTime) {

        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.init(isRestrictNetwork,
                        reportNetwork,
                        reportMode,
                        delayCount,
                        reportCount,
                        isDebug,
                        enableCollectUserData,
                        systemInfo,
                        appInfo,
                        initTime);
            }
        });
    }

    @Override
    public void onStateChanged(final int state) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.onAppStateChanged(state);
            }
        });
    }

    /**
     * A null or empty config clears the filter configuration instead of updating it; the check
     * runs on the worker thread when the task executes.
     */
    public void updateHubbleFilterConfig(final String config) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                if (TextUtils.isEmpty(config)) {
                    MSG_MANAGER.clearHubbleFilterConfig();
                } else {
                    MSG_MANAGER.updateHubbleFilterConfig(config);
                }
            }
        });
    }

    public void updateSwitchConfig(final String config) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.updateSwitchConfig(config);
            }
        });
    }

    /**
     * The map reference is captured, not copied, so any edits the caller makes before the task
     * runs are the ones forwarded.
     */
    public void putCustomCommonParams(final HashMap<String, String> customBaseMessage) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.putCustomCommonParams(customBaseMessage);
            }
        });
    }

    public void setLoggerPrinter(final ILoggerPrinter iLoggerPrinter) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.setLoggerPrinter(iLoggerPrinter);
            }
        });
    }

    public void updateLimitBlackList(final List<String> limitBlackList) {
        mExecutor.submit(new Task() {
            @Override
            void execute() throws Throwable {
                MSG_MANAGER.updateLimitBlacklist(limitBlackList);
            }
        });
    }
}
