/*
 * Client-side entry point of an event-reporting system whose sending runs in a separate process
 * reached through a bound service. Static calls gather settings and events in the app process.
 * Once the service connection delivers a binder, onServiceConnected wraps it in MSG_MANAGER,
 * replays the stored settings and flushes events that MessageCacheManager held while no usable
 * binder existed. The setters share one pattern: store the value in a static field or helper
 * first, then forward it only if MSG_MANAGER is set, so the next connection can replay it. The
 * class also collects device identifiers and system details, writes the did into WebView cookies,
 * and runs an app update check and an APK download.
 */
package com.valravia.hubble.sdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.LocaleList;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.fragment.app.Fragment;

import com.baijiahulian.common.util.preference.PreferenceUtil;
import com.baijiahulian.common.network2.DownloadCallback;
import com.baijiahulian.common.network2.HttpCall;
import com.baijiahulian.common.network2.HttpCallback;
import com.baijiahulian.common.network2.HttpParams;
import com.baijiahulian.common.network2.HttpResponse;
import com.baijiahulian.common.network2.HttpException;
import com.valravia.hubble.HubbleIDHelper;
import com.valravia.hubble.listener.DidListener;
import com.valravia.hubble.listener.IDListener;
import com.valravia.hubble.listener.OAIDListener;
import com.valravia.hubble.sdk.api.RequestManager;
import com.valravia.hubble.sdk.api.ServerAPI;
import com.valravia.hubble.sdk.api.UrlConstants;
import com.valravia.hubble.sdk.filter.EventFilter;
import com.valravia.hubble.sdk.filter.intercept.LimitBlacklist;
import com.valravia.hubble.sdk.listener.DidCallBackListener;
import com.valravia.hubble.sdk.listener.OaidCallBackListener;
import com.valravia.hubble.sdk.mananger.AppLifecycleReporter;
import com.valravia.hubble.sdk.mananger.LifecycleManager;
import com.valravia.hubble.sdk.mananger.MessageCacheManager;
import com.valravia.hubble.sdk.mananger.NetNumberManager;
import com.valravia.hubble.sdk.mananger.ProcessManager;
import com.valravia.hubble.sdk.mananger.SessionIdManager;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.AppUpdateModel;
import com.valravia.hubble.sdk.model.LogLevel;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.model.MessageType;
import com.valravia.hubble.sdk.model.OaidSdkConfigModel;
import com.valravia.hubble.sdk.model.ReportMode;
import com.valravia.hubble.sdk.model.SystemInfo;
import com.valravia.hubble.sdk.statistics.ActivityStatistics;
import com.valravia.hubble.sdk.upgrade.AppCheckUpdateCallback;
import com.valravia.hubble.sdk.utils.AppSizeUtils;
import com.valravia.hubble.sdk.utils.AppUtil;
import com.valravia.hubble.sdk.utils.BeanUtils;
import com.valravia.hubble.sdk.utils.DeviceUtil;
import com.valravia.hubble.sdk.utils.GsonUtil;
import com.valravia.hubble.sdk.utils.HubbleConstants;
import com.valravia.hubble.sdk.utils.JobSchedulerUtil;
import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.sdk.utils.LoggerPrinter;
import com.valravia.hubble.sdk.utils.MessageFactory;
import com.valravia.hubble.sdk.utils.NetworkUtil;
import com.valravia.hubble.sdk.utils.SwitchConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class HubbleStatisticsSDK {

    private static final String TAG = HubbleStatisticsSDK.class.getSimpleName();
    public static final String DB_NAME = "hubble_db";
    public static final String DEFAULT_TAG = "default_tag";

    private static final int DB_VERSION = 2;

    /**
     * Application context captured in initSDK and null until then; initHubbleId, initSystemInfo
     * and setCookieUrl return early while it is null, and getDeviceId skips the IMEI lookup.
     */
    private static Context context;
    private static boolean enableCollectUserData;
    /**
     * Set true only inside onServiceConnected, just before the remote init call. Once true,
     * initSDK skips its setup block, and together with a live MSG_MANAGER it decides whether
     * events go straight to the remote process or into the cache.
     */
    private static boolean isInit;
    /**
     * Process-wide flag that limits the app start event to the first successful connection;
     * reconnects after the service process restarts do not send it again.
     */
    private static boolean sendAppStartEvent;
    /**
     * Wrapper around the remote binder, non-null only between a successful onServiceConnected and
     * onServiceDisconnected. The event paths copy it into a local before checking it, so the check
     * and the use refer to the same instance even if the connection callbacks replace or clear the
     * field in between.
     */
    private static MessageManagerImpl MSG_MANAGER;

    /**
     * Defaults handed to the remote init call on each connection; setDelayCount and setReportCount
     * overwrite them, so a reconnect replays the latest values.
     */
    private static int delayCount = 5;
    private static int reportCount = 20;

    /**
     * Last filter string accepted by updateHubbleFilterConfig and replayed to the remote process
     * on connection; it stays null if the switch gating that method was never on.
     */
    private static String sHubbleFilters;
    /**
     * 系统相关信息
     */
    private static SystemInfo systemInfo = new SystemInfo();
    /**
     * 应用系统信息
     */
    private static HashMap<String, AppInfo> appInfoMap = new HashMap<>();
    /**
     * 当前环境
     */
    public static HubbleConstants.HubbleDeployType hubbleDeployType = HubbleConstants.HubbleDeployType.Release;
    /**
     * 是否允许Hubble服务重启, 默认允许
     */
    private static boolean disallowHubbleRestart = true;

    private static boolean needStartTimerTask = false;

    /**
     * 5 * 60 * 1000 = 300000 ms, i.e. five minutes. It holds the latest interval and is replayed
     * when the timer is started on connection.
     */
    private static int timerTaskInterval = 5 * 60 * 1000;

    /**
     * Replayed on connection as its enum name; setReportMode keeps it current.
     */
    private static ReportMode reportMode = ReportMode.wifiRealTime;

    /**
     * Keys in the hubble_config preferences: KEY_OAID holds the switch written by
     * OaidSdkConfigHttpCallBack, and KEY_USER_DATA_ENABLE holds the persisted
     * enableCollectUserData flag read in initSDK.
     */
    private static String KEY_OAID = "isOpenOaidSDk";
    private static String KEY_USER_DATA_ENABLE = "user_data_enable";

    /**
     * When true, onServiceConnected ignores a null or dead binder, and the event paths may restart
     * the service process when the current binder is no longer alive. It is false by default, so
     * then only a missing manager or an uninitialised state triggers restarts from the event
     * paths.
     */
    private static boolean mCheckBinderAlive = false;
    /**
     * Only consulted together with mCheckBinderAlive: both must be true before a dead binder seen
     * while sending an event leads to a restart.
     */
    private static boolean mEventOutAliveReStart = true;
    /**
     * Gate for setCookieUrl; allowSyncWebHubbleId turns the did cookie writes off or on.
     */
    private static boolean isSyncWebHubbleId = true;

    /**
     * Binder stub passed to the remote process in onServiceConnected, so log lines produced there
     * are printed through this process's Logger; the integer level is mapped back to a LogLevel
     * with LogLevel.valueOf.
     */
    private static final ILoggerPrinter sLoggerPrinter = new ILoggerPrinter.Stub() {
        @Override
        public void print(int levelValue, String tag, String msg) throws RemoteException {
            LogLevel logLevel = LogLevel.valueOf(levelValue);
            Logger.print(logLevel, tag, msg);
        }
    };

    /**
     * Owns binding to and restarting the service process; initSDK gives it the connection below,
     * and startService and restartHubbleProcess delegate to it.
     */
    private static ProcessManager processManager = ProcessManager.getInstance();

    /**
     * Receives the binder of the service process. Settings made before the connection exist only
     * in static fields, so this callback is where all of them reach the remote side.
     */
    private static ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.i(TAG, "hubble进程onServiceConnected");
            IMessageManager messageManager = IMessageManager.Stub.asInterface(service);
            // With the check on, a null or dead binder makes the callback return and leaves
            // MSG_MANAGER as it was, so events keep going to the cache.
            if (mCheckBinderAlive) {
                if (messageManager == null || !messageManager.asBinder().isBinderAlive()) {
                    return;
                }
            }
            Logger.i(TAG, "hubble进程Binder有效");
            // Publishing the new manager to LimitBlacklist and LifecycleManager lets both forward
            // to the remote process; onServiceDisconnected undoes both.
            MSG_MANAGER = new MessageManagerImpl(messageManager);
            LimitBlacklist.getInstance().setMessageManager(MSG_MANAGER);
            LifecycleManager.getInstance().registerAppStateChangeListener(MSG_MANAGER);

            try {
                // isInit is set before the remote init call, so if that call throws, isInit stays
                // true while the outer catch restarts the process.
                isInit = true;
                // The remote side is initialised first with network restriction, network type,
                // report mode, both counts, log level, the collect flag, system info, the default
                // AppInfo and the session id; the calls after it depend on this having happened.
                MSG_MANAGER.init(NetworkUtil.isRestrictNetwork(), NetworkUtil.getNetworkType(), reportMode.name(), delayCount, reportCount, Logger.getDebug().name(),
                        enableCollectUserData, systemInfo, getAppInfo(HubbleStatisticsSDK.DEFAULT_TAG), SessionIdManager.getSessionId());
                MSG_MANAGER.setLoggerPrinter(sLoggerPrinter);
                // Replays a timer request made while disconnected, through startTimeTask or
                // setTimeTaskInterval, with the last stored interval.
                if (needStartTimerTask) {
                    MSG_MANAGER.setTimeTaskInterval(timerTaskInterval);
                    MSG_MANAGER.startTimerTask();
                }
                // Sends the app start event once per process; the static flag survives reconnects.
                if (!sendAppStartEvent) {
                    MSG_MANAGER.sendAppStartEvent();
                    sendAppStartEvent = true;
                }

                // Config replay has its own try, so a failure here is only logged and neither
                // skips the cache flush nor triggers a restart.
                try {
                    MSG_MANAGER.updateSwitchConfig(SwitchConfig.getConfigString());
                    MSG_MANAGER.updateHubbleFilterConfig(sHubbleFilters);
                    MSG_MANAGER.putCustomCommonParams(MessageFactory.getCustomCommonParams());
                    MSG_MANAGER.updateLimitBlackList(LimitBlacklist.getInstance().get());
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }

                // The cache flush comes after config replay, so cached events reach a remote side
                // that already holds the current switches, filters, common params and blacklist.
                try {
                    MessageCacheManager.getInstance(context).sendCacheMessage(MSG_MANAGER);
                } catch (Exception e) {
                    Logger.d(TAG, "onServiceConnected-> 发送缓存中数据失败：" + e.getMessage());
                }
            } catch (Exception e) {
                // Any failure in the init sequence restarts the service process when restarts are
                // enabled and posts the exception to the crash reporter.
                e.printStackTrace();
                restartHubbleProcess();
                CrashReport.postCatchedException(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Unregistering before MSG_MANAGER is cleared hands LifecycleManager the same instance
            // it registered. Afterwards the event calls see a null manager and cache their events
            // until a new connection rebuilds everything.
            Logger.i(TAG, "hubble进程onServiceDisconnected");
            LifecycleManager.getInstance().unRegisterAppStateChangeListener(MSG_MANAGER);
            restartHubbleProcess();
            MSG_MANAGER = null;
            LimitBlacklist.getInstance().setMessageManager(null);
        }
    };

    /**
     * Stores the JSON in SwitchConfig first, so SwitchConfig.getConfigString can replay it on the
     * next connection, then forwards it if connected.
     */
    public static void updateSwitchConfig(String json) {
        SwitchConfig.updateSwitchConfig(json);
        if (MSG_MANAGER != null) {
            MSG_MANAGER.updateSwitchConfig(json);
        }
    }

    /**
     * Bit flags, one bit per network type, combined with bitwise OR: REPORT_WIFI | REPORT_4G = 8 |
     * 4 = 12, and REPORT_ALL = 1+2+4+8+16 = 31 sets all five bits. The combined int goes unchanged
     * to setReportNetwork.
     */
    public static class Network {
        public static final int REPORT_2G = 1;
        public static final int REPORT_3G = 2;
        public static final int REPORT_4G = 4;
        public static final int REPORT_WIFI = 8;
        public static final int REPORT_5G = 16;
        public static final int REPORT_ALL = 31;
    }

    public static void initSDK(Context context, AppInfo appInfo, ReportMode reportMode) {
        // Registers appInfo under DEFAULT_TAG, the key onServiceConnected reads.
        initSDK(context, DEFAULT_TAG, appInfo, reportMode);
    }

    public static void initSDK(Context context, String tag, AppInfo appInfo, ReportMode reportMode) {
        // The preferences file is opened first because OaidSdkConfigHttpCallBack and the flag read
        // below use it. The setup block then runs only in the main process and stores context,
        // deploy type, AppInfo and report mode before processManager starts binding, since
        // onServiceConnected reads them. Any exception is logged and posted to the crash reporter
        // rather than thrown.
        try {
            UrlConstants.initApiHost();
            // Assigned on every call, including from non-main processes, so later preference
            // writes by OaidSdkConfigHttpCallBack and setEnableCollectUserData have a file to use.
            mSharedPreferences = context.getSharedPreferences("hubble_config", Context.MODE_PRIVATE);
            startOaidSdkConfig(context);
            if (!isInit && context != null && AppUtil.isMainProcess(context)) {
                Logger.i(TAG, "Hubble initialization!");
                HubbleStatisticsSDK.context = context.getApplicationContext();
                AppLifecycleReporter.init(context);
                // environment 0 selects Release; any other value, for example 1, selects Test.
                if (appInfo.environment == 0) {
                    hubbleDeployType = HubbleConstants.HubbleDeployType.Release;
                } else {
                    hubbleDeployType = HubbleConstants.HubbleDeployType.Test;
                }
                // A null or empty tag is stored as DEFAULT_TAG.
                appInfoMap.put(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, appInfo);
                HubbleStatisticsSDK.reportMode = reportMode;
                // The flag defaults to false, so until setEnableCollectUserData(true) has been
                // persisted, initHubbleId is not run at startup.
                enableCollectUserData = mSharedPreferences.getBoolean(KEY_USER_DATA_ENABLE, false);
                Logger.i(TAG, "Hubble enableCollectUserData:" + enableCollectUserData);
                // Sets the placeholder app size and the UUID before binding, so the first remote
                // init already carries them.
                initSystemInfo(DEFAULT_TAG);
                NetworkUtil.registerNetworkReceiver(context, null);
                // The connection is handed over before startService; its callback may arrive
                // later, so isInit stays false until then and events sent in the meantime are
                // cached.
                processManager.init(HubbleStatisticsSDK.context, connection);
                startJobScheduler();
                startService();
                if (enableCollectUserData) {
                    initHubbleId();
                }
            }
            // Lifecycle tracking starts only when the caller passes the Application itself; an
            // Activity context skips it. It sits outside the main-process guard, so it also runs
            // in other processes and on repeated calls.
            if (context instanceof Application) {
                LifecycleManager.getInstance().init((Application) context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "Hubble initialization failed!");
            CrashReport.postCatchedException(e);
        }
    }

    private static void startJobScheduler() {
        JobSchedulerUtil schedulerUtil = JobSchedulerUtil.getInstance(getContext());
        schedulerUtil.startJobScheduler();
    }

    private static void startService() {
        processManager.startService();
    }

    public static void setCheckBinderAlive(boolean checkBinderAlive) {
        // Sets mCheckBinderAlive only; mEventOutAliveReStart keeps its current value, true unless
        // changed.
        mCheckBinderAlive = checkBinderAlive;
    }

    public static void setCheckBinderAlive(boolean checkBinderAlive, boolean eventOutAliveReStart) {
        mCheckBinderAlive = checkBinderAlive;
        mEventOutAliveReStart = eventOutAliveReStart;
    }

    public static boolean getCheckBinderAlive() {
        return mCheckBinderAlive;
    }

    public static void restartHubbleProcess() {
        // Called on failed init, on disconnect and from the event paths; the restart happens only
        // while disallowHubbleRestart is true, its default.
        Logger.d(TAG, disallowHubbleRestart ? "已允许hubble进程自动重启" : "已禁止hubble进程自动重启");
        if (disallowHubbleRestart) {
            Logger.d(TAG, "hubble进程自动重启" + disallowHubbleRestart);
            processManager.restartHubbleProcess();
        }
    }

    public static void crashHubbleProcess() {
        // Sends -1 as the remote report count without touching the local reportCount, so the next
        // connection's init call sends the stored value again; without a connection it does
        // nothing.
        if (MSG_MANAGER == null) {
            return;
        }

        try {
            MSG_MANAGER.setReportCount(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isInited() {
        return isInit;
    }

    public static void startTimeTask() {
        // Without a connection the request is only remembered in needStartTimerTask and carried
        // out in onServiceConnected.
        if (MSG_MANAGER != null) {
            MSG_MANAGER.startTimerTask();
        } else {
            needStartTimerTask = true;
        }
    }

    public static void stopTimeTask() {
        // The pending flag is cleared in both branches, so a later reconnect does not start the
        // timer again.
        if (MSG_MANAGER != null) {
            needStartTimerTask = false;
            MSG_MANAGER.stopTimerTask();
        } else {
            needStartTimerTask = false;
        }
    }

    public static void setTimeTaskInterval(int interval) {
        // While disconnected, setting an interval also marks the timer for starting, so
        // onServiceConnected will both apply this interval and start the timer.
        if (MSG_MANAGER != null) {
            timerTaskInterval = interval;
            MSG_MANAGER.setTimeTaskInterval(interval);
        } else {
            needStartTimerTask = true;
            timerTaskInterval = interval;
        }
    }

    public static void setUserId(String userId) {
        setUserId(userId, DEFAULT_TAG);
    }

    public static void setUserId(String userId, String tag) {
        // The stored AppInfo is changed in place and the whole object is sent as the remote
        // default AppInfo, whatever the tag; an unknown tag only logs an error. setCityId,
        // setLongitude and setLatitude follow the same steps.
        AppInfo appInfo = appInfoMap.get(tag);
        if (appInfo != null) {
            appInfo.userId = userId;
            if (MSG_MANAGER != null) {
                MSG_MANAGER.setDefaultAppInfo(appInfo);
            }
        } else {
            Logger.e("appInfo is null! [" + tag + "]");
        }
    }

    public static void setCityId(String cityId) {
        setCityId(cityId, DEFAULT_TAG);
    }

    public static void setCityId(String cityId, String tag) {
        AppInfo appInfo = appInfoMap.get(tag);
        if (appInfo != null) {
            appInfo.cityId = cityId;
            if (MSG_MANAGER != null) {
                MSG_MANAGER.setDefaultAppInfo(appInfo);
            }
        } else {
            Logger.e("appInfo is null! [" + tag + "]");
        }
    }

    public static Context getContext() {
        // The application context stored by initSDK, or null before it ran.
        return context;
    }

    public static AppInfo getAppInfo(String tag) {
        // Returns null for a tag that initSDK or setAppInfo never registered.
        if (appInfoMap == null) {
            return null;
        }
        return appInfoMap.get(tag);
    }

    public static void setSystemInfo(SystemInfo systemInfo) {
        // Copies fields into the existing systemInfo object instead of replacing it, so the
        // instance that initSystemInfo and addUserData fill stays the one that gets sent; a null
        // argument is ignored.
        Logger.d("设置 systemInfo:" + systemInfo);
        if (systemInfo == null) {
            return;
        }
        if (HubbleStatisticsSDK.systemInfo == null) {
            HubbleStatisticsSDK.systemInfo = new SystemInfo();
        }
        try {
            BeanUtils.copyProperty(HubbleStatisticsSDK.systemInfo, systemInfo);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
        setSystemInfo();
    }

    public static SystemInfo getSystemInfo() {
        return systemInfo;
    }

    public static void setDebug(LogLevel debuggable) {
        // Stores the level locally and sends its enum name; onServiceConnected also sends
        // Logger.getDebug().name(), so a level set before connection is applied then.
        Logger.setDebug(debuggable);
        if (MSG_MANAGER != null) {
            MSG_MANAGER.setDebug(debuggable.name());
        }
    }

    public static void updateHubbleFilterConfig(String filters) {
        // Acts only while the HUBBLE_PROCESS_LIMIT switch is on; otherwise the filters are neither
        // stored nor forwarded, and a later connection does not replay them.
        if (SwitchConfig.opt(SwitchConfig.Config.HUBBLE_PROCESS_LIMIT)) {
            sHubbleFilters = filters;
            Logger.d(TAG, "updateHubbleFilterConfig filters:" + filters);
            if (MSG_MANAGER != null) {
                MSG_MANAGER.updateHubbleFilterConfig(filters);
            }
        }
    }

    public static void setEnableCollectUserData(boolean enableCollectUserData) {
        // Does nothing before initSDK has opened the preferences. Turning collection on persists
        // the flag and starts initHubbleId, whose chain ends by sending the flag to the remote
        // side once system info is gathered; turning it off tells the remote side at once.
        if (mSharedPreferences == null) {
            return;
        }
        HubbleStatisticsSDK.enableCollectUserData = enableCollectUserData;
        mSharedPreferences.edit().putBoolean(KEY_USER_DATA_ENABLE, enableCollectUserData).apply();
        if (HubbleStatisticsSDK.enableCollectUserData) {
            initHubbleId();
        } else {
            if (MSG_MANAGER != null) {
                MSG_MANAGER.setEnableCollectUserData(false);
            }
        }
    }

    public static void setDisallowHubbleRestart(boolean disallowHubbleRestart) {
        // Read by restartHubbleProcess, which restarts only while this is true.
        HubbleStatisticsSDK.disallowHubbleRestart = disallowHubbleRestart;
        Logger.d(TAG, "设置是否禁止hubble自动重启 ： " + HubbleStatisticsSDK.disallowHubbleRestart);
    }

    public static boolean getEnableCollectUserData() {
        return enableCollectUserData;
    }

    public static void setMultipleActivity(boolean multipleActivity) {
        ActivityStatistics.setMultipleActivity(multipleActivity);
    }

    public static void setRestrictNetwork(boolean restrictNetwork) {
        // NetworkUtil keeps the value, so onServiceConnected can read it back through
        // NetworkUtil.isRestrictNetwork.
        NetworkUtil.setRestrictNetwork(restrictNetwork);
        if (MSG_MANAGER != null) {
            MSG_MANAGER.setRestrictNetwork(restrictNetwork);
        }
    }

    public static void setReportNetwork(int networkType) {
        // networkType is a Network bit mask such as REPORT_ALL; NetworkUtil keeps it for the init
        // call on the next connection.
        NetworkUtil.setNetworkType(networkType);
        if (MSG_MANAGER != null) {
            MSG_MANAGER.setReportNetwork(networkType);
        }
    }

    public static void setReportMode(ReportMode reportMode) {
        HubbleStatisticsSDK.reportMode = reportMode;
        if (MSG_MANAGER != null) {
            MSG_MANAGER.setReportMode(reportMode.name());
        }
    }

    public static void setDelayCount(int delayCount) {
        HubbleStatisticsSDK.delayCount = delayCount;
        if (MSG_MANAGER != null) {
            MSG_MANAGER.setDelayCount(delayCount);
        }
    }

    public static int getDelayCount() {
        return delayCount;
    }

    public static void setLongitude(String longitude) {
        setLongitude(longitude, DEFAULT_TAG);
    }

    public static void setLongitude(String longitude, String tag) {
        AppInfo appInfo = appInfoMap.get(tag);
        if (appInfo != null) {
            appInfo.longitude = longitude;
            if (MSG_MANAGER != null) {
                MSG_MANAGER.setDefaultAppInfo(appInfo);
            }
        } else {
            Logger.e("appInfo is null! [" + tag + "]");
        }
    }

    public static void setLatitude(String latitude) {
        setLatitude(latitude, DEFAULT_TAG);
    }

    public static void setLatitude(String latitude, String tag) {
        AppInfo appInfo = appInfoMap.get(tag);
        if (appInfo != null) {
            appInfo.latitude = latitude;
            if (MSG_MANAGER != null) {
                MSG_MANAGER.setDefaultAppInfo(appInfo);
            }
        } else {
            Logger.e("appInfo is null! [" + tag + "]");
        }
    }

    public static void setReportCount(int reportCount) {
        HubbleStatisticsSDK.reportCount = reportCount;
        if (MSG_MANAGER != null) {
            MSG_MANAGER.setReportCount(reportCount);
        }
    }

    public static int getReportCount() {
        return reportCount;
    }

    @Deprecated
    public static void release() {
    }

    public static void setDeviceId(String deviceId) {
        // Sets deviceId on the shared systemInfo; addUserData keeps a non-empty value and
        // getDeviceId returns it before any lookup.
        if (systemInfo == null) {
            systemInfo = new SystemInfo();
        }
        systemInfo.deviceId = deviceId;
        setSystemInfo();
    }

    public static void putCustomCommonParams(HashMap<String, String> customCommonParamMap) {
        // MessageFactory keeps the params, so onServiceConnected can replay them through
        // getCustomCommonParams.
        MessageFactory.putCustomCommonParams(customCommonParamMap);
        if (MSG_MANAGER != null) {
            MSG_MANAGER.putCustomCommonParams(customCommonParamMap);
        }
    }

    public static void addLoggerPrinter(LoggerPrinter loggerPrinter) {
        Logger.add(loggerPrinter);
    }

    public static void onCreate(Context context, String pageName, boolean autoReport) {
        // Pages are identified by simple class name plus the hexadecimal hashCode of the instance,
        // so two open instances of the same Activity are tracked separately.
        if (context != null) {
            ActivityStatistics.onCreate(context, context.getClass().getSimpleName(),
                    Integer.toHexString(context.hashCode()), pageName, autoReport);
        } else {
            Logger.e("context is null!");
        }
    }

    public static void onCreate(Fragment fragment, String pageName, boolean autoReport) {
        if (fragment != null) {
            // fragment.getContext() is null while the Fragment is detached; otherwise the Fragment
            // overloads mirror the Context ones.
            ActivityStatistics.onCreate(fragment.getContext(), fragment.getClass().getSimpleName(),
                    Integer.toHexString(fragment.hashCode()), pageName, autoReport);
        } else {
            Logger.e("fragment is null!");
        }
    }

    public static void onNewIntent(Context context, String pageName, boolean autoReport) {
        if (context != null) {
            ActivityStatistics.onNewIntent(context, context.getClass().getSimpleName(),
                    Integer.toHexString(context.hashCode()), pageName, autoReport);
        } else {
            Logger.e("context is null!");
        }
    }

    public static void onResume(Context context) {
        if (context != null) {
            ActivityStatistics.onResume(context, context.getClass().getSimpleName(),
                    Integer.toHexString(context.hashCode()));
        } else {
            Logger.e("context is null!");
        }
    }

    public static void onResume(Fragment fragment) {
        if (fragment != null) {
            // Passes the SDK's application context rather than the fragment's.
            ActivityStatistics.onResume(HubbleStatisticsSDK.context,
                    fragment.getClass().getSimpleName(), Integer.toHexString(fragment.hashCode()));
        } else {
            Logger.e("fragment is null!");
        }
    }

    public static void onPause(Context context) {
        if (context != null) {
            // Pause, stop and destroy pass only the class name and hash key, no context.
            ActivityStatistics.onPause(context.getClass().getSimpleName(),
                    Integer.toHexString(context.hashCode()));
        } else {
            Logger.e("context is null!");
        }
    }

    public static void onPause(Fragment fragment) {
        if (fragment != null) {
            ActivityStatistics.onPause(fragment.getClass().getSimpleName(),
                    Integer.toHexString(fragment.hashCode()));
        } else {
            Logger.e("fragment is null!");
        }
    }

    public static void onStop(Context context) {
        if (context != null) {
            ActivityStatistics.onStop(context.getClass().getSimpleName(),
                    Integer.toHexString(context.hashCode()));
        } else {
            Logger.e("context is null!");
        }
    }

    public static void onStop(Fragment fragment) {
        if (fragment != null) {
            ActivityStatistics.onStop(fragment.getClass().getSimpleName(),
                    Integer.toHexString(fragment.hashCode()));
        } else {
            Logger.e("fragment is null!");
        }
    }

    public static void onDestroy(Context context) {
        if (context != null) {
            ActivityStatistics.onDestroy(context.getClass().getSimpleName(),
                    Integer.toHexString(context.hashCode()));
        } else {
            Logger.e("context is null!");
        }
    }

    public static void onDestroy(Fragment fragment) {
        if (fragment != null) {
            ActivityStatistics.onDestroy(fragment.getClass().getSimpleName(),
                    Integer.toHexString(fragment.hashCode()));
        } else {
            Logger.e("fragment is null!");
        }
    }

    public static void initiativeReportJumpStatistics(Context context, String lastPageTitle,
                                                      String pageTitle, String customStatisticsJsonString) {
        if (context != null) {
            // Reports a page jump explicitly, with the previous and current titles and an optional
            // custom JSON string.
            ActivityStatistics.initiativeReport(context, context.getClass().getSimpleName(),
                    Integer.toHexString(context.hashCode()), lastPageTitle, pageTitle,
                    customStatisticsJsonString);
        } else {
            Logger.e("context is null!");
        }
    }

    public static void initiativeReportJumpStatistics(Fragment fragment, String lastPageTitle,
                                                      String pageTitle, String customStatisticsJsonString) {
        if (fragment != null) {
            // Passes the SDK's stored context, not the fragment's.
            ActivityStatistics.initiativeReport(context, fragment.getClass().getSimpleName(),
                    Integer.toHexString(fragment.hashCode()), lastPageTitle, pageTitle,
                    customStatisticsJsonString);
        } else {
            Logger.e("fragment is null!");
        }
    }

    public static void onEvent(Context context, String eventType,
                               String eventId, String eventTag, HashMap<String, String> params) {
        onEvent(context, DEFAULT_TAG, eventType, eventId, eventTag, params);
    }

    public static void onEvent(Context context, String eventType,
                               String eventId, String eventTag, HashMap<String, String> params, HashMap<String, String> params2) {
        onEvent(context, DEFAULT_TAG, eventType, eventId, eventTag, params, params2);
    }

    public static void onEventV2(Context context, String eventType,
                                 String eventId, String loggerId) {
        // index defaults to "".
        onEventV2(context, eventType, eventId, loggerId, "");
    }

    public static void onEventV2(Context context, String eventType,
                                 String eventId, String loggerId, String index) {
        HashMap<String, String> params = new HashMap<>();
        // loggerId goes under the key "logger_id"; the Fragment variant uses "log_id".
        params.put("logger_id", loggerId);
        params.put("index", index);
        onEvent(context, DEFAULT_TAG, eventType, eventId, "", params);
    }

    public static void onEvent(Context context, String appName, String eventType,
                               String eventId, String eventTag, HashMap<String, String> params) {
        onEvent(context, appName, eventType, eventId, eventTag, params, (HashMap<String, String>) null);
    }

    public static void onEvent(Context context, String appName, String eventType,
                               String eventId, String eventTag, HashMap<String, String> params, HashMap<String, String> params2) {
        // An empty eventType or eventId throws IllegalArgumentException, while most other invalid
        // inputs here are only logged.
        if (TextUtils.isEmpty(eventType) || TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("eventType or eventId is null!");
        }
        Message application = createMessageWithMapParams(context, appName, eventType, eventId, eventTag, params, params2);
        addMessage(context, application);
    }

    public static void onEvent(Context context, String appName, String eventType,
                               String eventId, String eventTag, JSONObject params, HashMap<String, String> params2) {
        if (TextUtils.isEmpty(eventType) || TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("eventType or eventId is null!");
        }
        // Same checks and sending path as the map version, with JSON params.
        Message message = createMessageWithJsonParams(context, appName, eventType, eventId, eventTag, params, params2);
        addMessage(context, message);
    }

    /**
     * 普通事件埋点
     */
    public static void addMessage(Context context, Message message) {
        // The message goes straight to the remote process only when isInit is true, a manager
        // exists and its binder is alive; otherwise it is saved by MessageCacheManager and flushed
        // on the next connection. Either way it receives an ordinary index first.
        Logger.d(TAG, "ordinary-> 收到上报: event_id = " + message.getEventId() + ", time = " + message.getMTime());
        MessageManagerImpl manager = MSG_MANAGER;
        boolean binderOk = isInited() && manager != null && manager.isBinderAlive();
        if (binderOk) {
            setOrdinaryMessageIdx(context, message);
            Logger.d(TAG, "ordinary-> 上报发送到hubble进程：" + message.simpleString());
            manager.addMessage(message);
        } else {
            Logger.d(TAG, "ordinary-> Hubble进程未启动或不活跃，上报加入缓存DB: event_id = " + message.getEventId() + ", time = " + message.getMTime());
            try {
                MessageCacheManager messageCacheManager = MessageCacheManager.getInstance(context);
                setOrdinaryMessageIdx(context, message);
                messageCacheManager.saveOrdinaryMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "ordinary-> 上报加入缓存DB出错：" + e.getMessage());
            }
            // && binds tighter than ||, so a restart happens when not initialised or with no
            // manager, or when a manager exists with a dead binder and both mCheckBinderAlive and
            // mEventOutAliveReStart are true. Example: initialised, manager present, binder dead,
            // mCheckBinderAlive false, so the event is cached and no restart happens.
            if (!isInited() || manager == null || mCheckBinderAlive && mEventOutAliveReStart && !manager.isBinderAlive()) {
                restartHubbleProcess();
            }
        }
    }

    private static void setOrdinaryMessageIdx(Context context, Message message) {
        // Non-positive indexes are clamped: -1 becomes 0, while 7 stays 7.
        long currentIdx = NetNumberManager.getIdxForOrdinary(context);
        message.setMIdx(currentIdx > 0 ? currentIdx : 0);
    }

    private static Message createMessageWithMapParams(Object object, String appName,
                                                      String eventType, String eventId, String eventTag,
                                                      HashMap<String, String> params, HashMap<String, String> params2) {
        // A null map is replaced by a new one. Otherwise "class" (simple class name of object, or
        // "" for null) and "event_tag" ("" for null or empty) are written into the caller's map,
        // overwriting any values the caller set there and staying in that map afterwards.
        if (params == null) {
            params = new HashMap<>();
        }

        if (object != null) {
            params.put("class", object.getClass().getSimpleName());
        } else {
            params.put("class", "");
        }

        params.put("event_tag", TextUtils.isEmpty(eventTag) ? "" : eventTag);
        return MessageFactory.createMessageWithMapParams(appName, eventType, eventId, params, params2);
    }

    private static Message createMessageWithJsonParams(Object object, String appName,
                                                       String eventType, String eventId, String eventTag,
                                                       JSONObject params, HashMap<String, String> params2) {
        // Writes the same two keys as the map variant; a JSONException is posted to the crash
        // reporter and the message is still built from what params holds.
        try {
            if (params == null) {
                params = new JSONObject();
            }

            if (object != null) {
                params.put("class", object.getClass().getSimpleName());
            } else {
                params.put("class", "");
            }

            params.put("event_tag", TextUtils.isEmpty(eventTag) ? "" : eventTag);
        } catch (JSONException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
        return MessageFactory.createMessageWithJsonParams(appName, eventType, eventId, params, params2);
    }

    @Deprecated
    public static void onEvent(HashMap<String, String> params) {
        if (params == null || params.size() == 0) {
            Logger.e(TAG, "instant-> 上报参数为空");
            return;
        }

        // Falls back to the context stored by initSDK.
        onEvent(getContext(), params);
    }

    public static void onEvent(Context context, HashMap<String, String> params) {
        // Instant path for a raw parameter map: with LIVE_LIMIT on, EventFilter may drop it by its
        // "info_type" value. The message has no event type or id, receives an instant index, and
        // goes through sendInstantMessage or the instant cache under the same restart rule as
        // addMessage. A null or empty map is only logged.
        if (params == null || params.size() == 0) {
            Logger.e(TAG, "instant-> 上报参数为空");
            return;
        }
        Logger.d(TAG, "instant-> 收到上报: params = " + params.toString());
        String infoType = params.get("info_type");
        if (SwitchConfig.opt(SwitchConfig.Config.LIVE_LIMIT)) {
            boolean filter = EventFilter.getInstance().isFilter(infoType, params);
            if (filter) {
                Logger.d(TAG, "instant-> 上报被限流拦截 infoType:" + infoType);
                return;
            }
        }
        Message message = MessageFactory.createMessageWithMapParams(DEFAULT_TAG, null, null, params, null);
        MessageManagerImpl manager = MSG_MANAGER;
        boolean binderOk = isInited() && manager != null && manager.isBinderAlive();
        if (binderOk) {
            setInstantMessageIdx(context, message);
            Logger.d(TAG, "instant-> 上报发送到hubble进程：" + message.simpleString() + ", params = " + params.toString());
            manager.sendInstantMessage(message);
        } else {
            Logger.d(TAG, "instant-> Hubble进程未启动或不活跃，上报加入缓存DB：" + params.toString());
            try {
                MessageCacheManager messageCacheManager = MessageCacheManager.getInstance(context);
                setInstantMessageIdx(context, message);
                messageCacheManager.saveInstantMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "instant-> 上报加入缓存DB出错：" + e.getMessage());
            }
            if (!isInited() || manager == null || mCheckBinderAlive && mEventOutAliveReStart && !manager.isBinderAlive()) {
                restartHubbleProcess();
            }
        }
    }

    private static void setInstantMessageIdx(Context context, Message message) {
        // Same clamping as the ordinary index, but drawn from getIdxForInstant.
        long currentIdx = NetNumberManager.getIdxForInstant(context);
        message.setMIdx(currentIdx > 0 ? currentIdx : 0);
    }

    public static void onEvent(Fragment fragment, String eventType,
                               String eventId, String eventTag, HashMap<String, String> params) {
        onEvent(fragment, DEFAULT_TAG, eventType, eventId, eventTag, params);
    }

    public static void onEvent(Fragment fragment, String eventType,
                               String eventId, String eventTag, HashMap<String, String> params,
                               HashMap<String, String> extensionParams) {
        onEvent(fragment, DEFAULT_TAG, eventType, eventId, eventTag, params, extensionParams);
    }

    public static void onEventV2(Fragment fragment, String eventType,
                                 String eventId, String logId) {
        onEventV2(fragment, eventType, eventId, logId, "");
    }

    public static void onEventV2(Fragment fragment, String eventType,
                                 String eventId, String logId, String index) {
        HashMap<String, String> params = new HashMap<>();
        // logId goes under "log_id", unlike the Context variant's "logger_id".
        params.put("log_id", logId);
        params.put("index", index);
        onEvent(fragment, DEFAULT_TAG, eventType, eventId, "", params);
    }

    public static void onEvent(Fragment fragment, String appName, String eventType,
                               String eventId, String eventTag, HashMap<String, String> params) {
        onEvent(fragment, appName, eventType, eventId, eventTag, params, null);
    }

    public static void onEvent(Fragment fragment, String appName, String eventType,
                               String eventId, String eventTag, HashMap<String, String> params,
                               HashMap<String, String> extensionParams) {
        // A null fragment yields an empty "class" value and falls back to the SDK context for
        // caching.
        if (TextUtils.isEmpty(eventType) || TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("eventType or eventId is null!");
        }

        Message message = createMessageWithMapParams(fragment, appName, eventType, eventId, eventTag,
                params, extensionParams);
        addMessage(fragment == null ? context : fragment.getContext(), message);
    }

    public static void onEvent(Fragment fragment, String appName, String eventType,
                               String eventId, String eventTag, JSONObject params,
                               HashMap<String, String> extensionParams) {
        if (TextUtils.isEmpty(eventType) || TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("eventType or eventId is null!");
        }

        Message message = createMessageWithJsonParams(fragment, appName, eventType, eventId, eventTag,
                params, extensionParams);
        addMessage(fragment == null ? context : fragment.getContext(), message);
    }

    public static void onEventSafer(Context context, String eventType,
                                    String eventId, String eventTag, HashMap<String, String> params,
                                    HashMap<String, String> extensionParams) {
        // EventFilter checks the event by eventId before delegating; a filtered event is dropped
        // without logging here.
        if (EventFilter.getInstance().isFilter(eventId, params)) {
            return;
        }
        onEvent(context, eventType, eventId, eventTag, params, extensionParams);
    }

    public static void onEventSafer(Context context, String eventType,
                                    String eventId, String eventTag,
                                    HashMap<String, String> params) {
        if (EventFilter.getInstance().isFilter(eventId, params)) {
            return;
        }
        onEvent(context, eventType, eventId, eventTag, params);
    }

    public static void onEventPerformanceSafe(Context context, String appName, String eventType,
                                              String eventId, String eventTag, HashMap<String, String> params,
                                              HashMap<String, String> extensionParams) {
        // The only public entry to performance reporting; filtering runs before the empty-argument
        // check in onEventPerformance.
        if (EventFilter.getInstance().isFilter(eventId, params)) {
            return;
        }
        onEventPerformance(context, appName, eventType, eventId, eventTag, params, extensionParams);
    }

    /**
     * 性能监测、各种系统耗时
     */
    private static void onEventPerformance(Context context, String appName,
                                           String eventType, String eventId, String eventTag, HashMap<String, String> params,
                                           HashMap<String, String> extensionParams) {
        if (TextUtils.isEmpty(eventType) || TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("eventType or eventId is null!");
        }
        if (params == null) {
            params = new HashMap<>();
        }

        // Performance events are tagged with MessageType.PERFORMANCE, receive no index, and go
        // through sendPerformanceMessage or the performance cache; the restart rule matches
        // addMessage.
        params.put("reportingTypeLevel", MessageType.PERFORMANCE.getType());
        Message message = createMessageWithMapParams(context, appName, eventType, eventId, eventTag,
                params, extensionParams);
        Logger.d(TAG, "performance-> 收到性能上报：" + message.simpleString());

        MessageManagerImpl manager = MSG_MANAGER;
        boolean binderOk = isInited() && manager != null && manager.isBinderAlive();
        if (binderOk) {
            Logger.d(TAG, "performance-> 上报发送到hubble进程：" + message.simpleString());
            manager.sendPerformanceMessage(message);
        } else {
            Logger.d(TAG, "performance-> Hubble进程未启动或不活跃，上报加入缓存DB：" + message.simpleString());
            try {
                MessageCacheManager messageCacheManager = MessageCacheManager.getInstance(context);
                messageCacheManager.savePerformanceMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "performance-> 上报加入缓存DB出错：" + e.getMessage());
            }
            if (!isInited() || manager == null || mCheckBinderAlive && mEventOutAliveReStart && !manager.isBinderAlive()) {
                restartHubbleProcess();
            }
        }
    }

    public static void setAppInfo(String tag, AppInfo appInfo) {
        // Registers or replaces the AppInfo for a tag, so setUserId and the similar setters find
        // it; onServiceConnected sends only the DEFAULT_TAG entry.
        if (appInfoMap == null) {
            appInfoMap = new HashMap<>();
        }
        appInfoMap.put(tag, appInfo);
    }

    private static void initHubbleId() {
        // Does nothing before initSDK sets context. The ID lookup runs on a new thread named
        // GetIdThread; its listener writes the did cookie for each host in cookieUrl and then
        // fills systemInfo through addUserData.
        if (context == null) {
            return;
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                HubbleIDHelper.getInstance(context).getHubbleId(new IDListener() {
                    @Override
                    public void onResult(String did, String oaid, boolean isSupported) {
                        Logger.d("oaid is support: " + isSupported + " oaid:" + oaid + " did:" + did);
                        setCookieUrl(did, context, cookieUrl);
                        addUserData(oaid, did);
                    }
                });
            }
        };

        thread.setName("GetIdThread");
        thread.start();
    }

    private static void initSystemInfo(String tag) {
        if (context == null) {
            return;
        }
        if (systemInfo == null) {
            systemInfo = new SystemInfo();
        }
        // "-1KB" stays until the size callback in addUserData reports a total other than -1.
        systemInfo.app_size = "-1KB";
        systemInfo.uuid = HubbleIDHelper.getInstance(context).getUUIDStr();
    }

    private static void addUserData(final String oaid, final String did) {
        // Called from the ID listener in initHubbleId. Fills the shared systemInfo with OS
        // version, brand#model, IMEI, aid, did, oaid, screen metrics, root state, CPU ABI and
        // language. App size is measured on yet another thread, and only that callback pushes
        // systemInfo and the collect flag to the remote side.
        try {
            systemInfo.version = Build.VERSION.RELEASE;
            systemInfo.deviceModel = Build.BRAND + "#" + Build.MODEL;
            systemInfo.imei = HubbleIDHelper.getInstance(context).getImei();
            systemInfo.aid = HubbleIDHelper.getInstance(context).getAid();
            systemInfo.did = did;
            systemInfo.oaid = oaid;

            Logger.d("systemInfo.imei:" + systemInfo.imei);
            Logger.d("systemInfo.aid:" + systemInfo.aid);
            Logger.d("systemInfo.did:" + systemInfo.did);
            Logger.d("systemInfo.oaid:" + systemInfo.oaid);

            // The operator name is read only below API 23.
            if (Build.VERSION.SDK_INT < 23) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    systemInfo.Operator = telephonyManager.getNetworkOperatorName();
                }
            }

            // A deviceId set earlier by setDeviceId or setSystemInfo is kept.
            if (TextUtils.isEmpty(systemInfo.deviceId)) {
                systemInfo.deviceId = HubbleIDHelper.getInstance(context).getDeviceId(context);
            }
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // Without a WindowManager the metrics keep their zero defaults, so width and height
            // become "0".
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            }

            systemInfo.deviceWidth = String.valueOf(displayMetrics.widthPixels);
            systemInfo.deviceHeight = String.valueOf(displayMetrics.heightPixels);
            // For example, 1080 by 2340 pixels gives the resolution "1080*2340".
            systemInfo.resolution = String.valueOf(displayMetrics.widthPixels) + "*" +
                    String.valueOf(displayMetrics.heightPixels);

            systemInfo.density = displayMetrics.density;
            systemInfo.root = DeviceUtil.isRoot();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The first supported ABI is stored; older releases use Build.CPU_ABI. cpu_abi2
                // receives Build.HARDWARE.
                String[] abis = Build.SUPPORTED_ABIS;
                if (abis != null && abis.length > 0) {
                    systemInfo.cpu_abi = abis[0];
                }
            } else {
                systemInfo.cpu_abi = Build.CPU_ABI;
            }
            systemInfo.cpu_abi2 = Build.HARDWARE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Language comes from the first configured locale, for example "en".
                LocaleList localeList = context.getResources().getConfiguration().getLocales();
                if (localeList != null && localeList.size() > 0) {
                    systemInfo.language = localeList.get(0).getLanguage();
                }
            } else {
                systemInfo.language = context.getResources().getConfiguration().locale.getLanguage();
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppSizeUtils.getInstance().setDataListener(new AppSizeUtils.OnBackListener() {
                        @Override
                        public void backData(long cacheSize, long dataSize, long codeSize) {
                            Logger.d(TAG, "cacheSize" + cacheSize + ", dataSize" + dataSize + ", codeSize" + codeSize);
                            // The three sizes are summed and shown in whole kilobytes: 1024 + 2048
                            // + 1048576 = 1051648, and 1051648 / 1024 gives "1027KB". A total of
                            // exactly -1 keeps the placeholder.
                            long result = cacheSize + dataSize + codeSize;
                            if (result != -1) {
                                systemInfo.app_size = String.valueOf(result / 1024) + "KB";
                            }
                            // systemInfo and the flag are pushed even when the size is unknown, so
                            // the remote side still receives the identifiers.
                            setSystemInfo();
                            if (MSG_MANAGER != null) {
                                MSG_MANAGER.setEnableCollectUserData(enableCollectUserData);
                            }
                        }
                    }).init(context);
                }
            }).start();
        } catch (Throwable e) {
            // On any Throwable, whatever was filled so far is still pushed together with the flag.
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            setSystemInfo();
            if (MSG_MANAGER != null) {
                MSG_MANAGER.setEnableCollectUserData(enableCollectUserData);
            }
        }
    }

    private static void setSystemInfo() {
        // Pushes the shared systemInfo if connected; otherwise onServiceConnected sends it with
        // the next init.
        if (MSG_MANAGER != null) {
            MSG_MANAGER.setSystemInfo(systemInfo);
        }
    }

    /**
     * Writes booleans as 1 and 0. When reading, only 1 is true, so 0, 2 or -1 all become false,
     * and a non-numeric value makes getAsInt throw.
     */
    public static class BooleanSerializer implements JsonDeserializer<Boolean>, JsonSerializer<Boolean> {
        @Override
        public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src ? 1 : 0);
        }

        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return json.getAsInt() == 1;
        }
    }

    public static void checkUpdate(Context context, int type, String version,
                                   String channel, final AppCheckUpdateCallback callback) {
        // Asks the upgrade endpoint about a newer version. A channel saved by an earlier
        // successful check overrides the channel argument. Results are posted to a Handler created
        // on the calling thread, so the caller needs a Looper thread; setup failures before the
        // request reach callback.onFailure directly.
        HashMap<String, String> params = new HashMap<>();
        params.put("app_type", String.valueOf(type));
        params.put("version", String.valueOf(version));
        PreferenceUtil utils = new PreferenceUtil(context, "hubble");
        String channelLocal = utils.getStringValue("channel", "");
        // For example, a saved "a" and an argument "b" send "a"; with nothing saved, "b" is sent.
        channel = TextUtils.isEmpty(channelLocal) ? channel : channelLocal;
        params.put("channel", String.valueOf(channel));
        params.put("platform", "Android");
        try {
            HttpParams httpParams = HttpParams.create(params);
            HttpCall httpCall = ServerAPI.getNetRequestManager().newCall(UrlConstants.getAppUpgradeUrl(), httpParams);
            // The Handler binds to the calling thread's Looper; without one the constructor throws
            // and the outer catch reports a failure.
            final Handler handler = new Handler();
            final String finalChannel = channel;
            httpCall.executeAsync(null, new HttpCallback() {
                @Override
                public void onFailure(Call call, final HttpException error) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, HttpResponse response) {
                    // An unsuccessful response, a non-object body and a nonzero "code" all end in
                    // onFailure, which posts to the caller's thread; the body's code becomes the
                    // exception code, so code 3 gives HttpException(3, ...).
                    if (!response.isSuccessful()) {
                        onFailure(call, new HttpException(response.getCode(), response.getMessage()));
                        return;
                    }
                    try {
                        String result = response.readBody();
                        JsonElement dataEle = new JsonParser().parse(result);
                        if (!dataEle.isJsonObject()) {
                            onFailure(call, new HttpException(-1, "response is error."));
                            return;
                        }
                        JsonObject dataObj = (JsonObject) dataEle;
                        // A missing "code" field throws inside the try and ends as onFailure with
                        // that exception.
                        int errorCode = dataObj.get("code").getAsInt();
                        if (errorCode != 0) {
                            onFailure(call, new HttpException(errorCode, "Server is error."));
                            return;
                        }

                        // BooleanSerializer is registered for both Boolean and boolean, so 1/0
                        // values in the data object read as booleans in AppUpdateModel.
                        GsonBuilder builder = new GsonBuilder();
                        BooleanSerializer serializer = new BooleanSerializer();
                        builder.registerTypeAdapter(Boolean.class, serializer);
                        builder.registerTypeAdapter(boolean.class, serializer);
                        Gson gson = builder.create();

                        final AppUpdateModel model = gson.fromJson(dataObj.get("data").getAsJsonObject(), AppUpdateModel.class);
                        // The channel is saved only after a successful parse, so later checks
                        // reuse it.
                        utils.putString("channel", finalChannel);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(model);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashReport.postCatchedException(e);
                        onFailure(call, new HttpException(e));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            if (callback != null) {
                callback.onFailure(new HttpException(-1, e.getMessage()));
            }
        }
    }

    public static void downloadApk(String apkUrl, File fileSave, DownloadCallback callback) {
        // Runs through the same request manager as checkUpdate; progress and result go to callback
        // on whatever thread the download call uses.
        ServerAPI.getNetRequestManager().newDownloadCall(apkUrl, fileSave).executeDownload(null, callback);
    }

    /**
     * Refreshed from KEY_OAID before each did request; a missing preference counts as true.
     */
    private static boolean mIsOpenOaidSdk = false;
    /**
     * Hosts that receive the did cookie from initHubbleId, with one setCookie call each.
     */
    private static String[] cookieUrl = {"sapi.alpha-edu.example",
            "api.beta-edu.example", "api.gamma-edu.example", "kousuan.beta-edu.example"};

    /**
     * Handles the OAID switch request sent from initSDK. With code 0 it persists allowFlag == 1 as
     * true and any other flag as false; other codes and unsuccessful responses leave the stored
     * value alone, and parse errors are logged and reported.
     */
    private static class OaidSdkConfigHttpCallBack extends
            HttpCallback {
        @Override
        public void onFailure(Call call,
                              HttpException exception) {
            Logger.d(
                    "获取oaid SDk 开关失败："
                            + exception.getMessage());
        }

        @Override
        public void onResponse(Call call,
                               HttpResponse response) {
            try {
                if (response.isSuccessful()) {
                    String result = response.readBody();
                    Gson gson = GsonUtil.getGson();
                    OaidSdkConfigModel model = gson.fromJson(
                            result, OaidSdkConfigModel.class);
                    if (model.code == 0) {
                        if (1 == model.data.allowFlag) {
                            Logger.d("打开oaid SDk");
                            mSharedPreferences.edit().putBoolean(KEY_OAID, true).apply();
                        } else {
                            Logger.d("关闭oaid SDk");
                            mSharedPreferences.edit().putBoolean(KEY_OAID, false).apply();
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e("异常关闭oaid SDk");
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }
        }
    }

    private static void startOaidSdkConfig(Context context) {
        // Sent on every initSDK call, before the main-process check.
        RequestManager.getTheOaidSdkConfig(context, new OaidSdkConfigHttpCallBack());
    }

    private static String mCacheAid;

    public static String getAid() {
        // An empty cache counts as missing; with collection disabled and nothing cached the result
        // is null.
        if (!TextUtils.isEmpty(mCacheAid)) {
            Logger.d("aid走缓存");
            return mCacheAid;
        }
        if (enableCollectUserData) {
            mCacheAid = HubbleIDHelper.getInstance(context).getAid();
        }
        return mCacheAid;
    }

    private static String mCacheOaid;

    @Deprecated
    public static String getOaid() {
        // Returns the cache as it stands after the request call; if the listener runs later, the
        // first call returns null and a later call receives the stored value. Unsupported or empty
        // results are never stored.
        if (!TextUtils.isEmpty(mCacheOaid)) {
            Logger.d("oaid走缓存");
            return mCacheOaid;
        }
        if (enableCollectUserData) {
            HubbleIDHelper.getInstance(context).getOaid(new OAIDListener() {
                @Override
                public void onResult(boolean isSupported, String oaid) {
                    if (!isSupported || TextUtils.isEmpty(oaid)) {
                        return;
                    }
                    mCacheOaid = oaid;
                }
            });
        }
        return mCacheOaid;
    }

    public static void getOaid(final OaidCallBackListener callBack) {
        // A cached value is reported as supported without a new request; with collection disabled
        // the listener gets false and "". Otherwise the lookup result is passed on as is, and only
        // supported, non-empty values are cached.
        if (!TextUtils.isEmpty(mCacheOaid)) {
            callBack.oaidBack(true, mCacheOaid);
            Logger.d("回调oaid走缓存");
            return;
        }
        if (enableCollectUserData) {
            HubbleIDHelper.getInstance(context).getOaid(new OAIDListener() {
                @Override
                public void onResult(boolean isSupported, String oaid) {
                    if (isSupported && !TextUtils.isEmpty(oaid)) {
                        mCacheOaid = oaid;
                    }
                    callBack.oaidBack(isSupported, oaid);
                }
            });
        } else {
            callBack.oaidBack(false, "");
        }
    }


    private static String mCacheDid;
    private static SharedPreferences mSharedPreferences;

    @Deprecated
    public static String getDid() {
        // The KEY_OAID switch read below is passed to the did lookup; like getOaid, this returns
        // the cache as it stands after the request call.
        if (!TextUtils.isEmpty(mCacheDid)) {
            Logger.d("did走缓存");
            return mCacheDid;
        }
        if (mSharedPreferences != null) {
            mIsOpenOaidSdk = mSharedPreferences.getBoolean(KEY_OAID, true);
        }
        if (enableCollectUserData) {
            HubbleIDHelper.getInstance(context).getDid(new DidListener() {
                @Override
                public void onResult(String did) {
                    mCacheDid = did;
                }
            }, mIsOpenOaidSdk);
        }
        return mCacheDid;
    }

    public static void getDid(final DidCallBackListener callBackListener) {
        // The did from the listener goes to the caller without being written to mCacheDid; only
        // the no-argument getDid fills that cache.
        if (!TextUtils.isEmpty(mCacheDid)) {
            callBackListener.didCallBack(mCacheDid);
            Logger.d("回调did走缓存");
            return;
        }
        if (mSharedPreferences != null) {
            mIsOpenOaidSdk = mSharedPreferences.getBoolean(KEY_OAID, true);
        }
        if (enableCollectUserData) {
            HubbleIDHelper.getInstance(context).getDid(new DidListener() {
                @Override
                public void onResult(String did) {
                    callBackListener.didCallBack(did);
                }
            }, mIsOpenOaidSdk);
        } else {
            callBackListener.didCallBack("");
        }
    }


    public static String getDeviceId() {
        // Any non-null deviceId, even "", is returned as is; otherwise the IMEI is used only when
        // collection is enabled and context is set, else "".
        if (systemInfo != null && systemInfo.deviceId != null) {
            Logger.d("业务线传值：" + systemInfo);
            return systemInfo.deviceId;
        }
        String deviceId = "";
        if (enableCollectUserData && context != null) {
            deviceId = HubbleIDHelper.getInstance(context).getImei();
        }
        return deviceId;
    }

    private static void synCookies(String url, String did) {
        // Writes one cookie named did for the given URL; errors from the WebView cookie store are
        // reported, not thrown.
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(url, "did=" + did);
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    private static void removeCookie(Context context) {
        // CookieSyncManager must be created before its getInstance is used; afterwards all WebView
        // cookies are removed and the store is synced.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }


    public static void setCookieUrl(String did, Context context, String... urls) {
        // Does nothing before initSDK or after allowSyncWebHubbleId(false).
        if (context == null || !isSyncWebHubbleId) {
            return;
        }
        for (String url : urls) {
            Logger.d("cookie url:" + url);
            synCookies(url, did);
        }
    }

    public static void allowSyncWebHubbleId(boolean isSync) {
        // Affects only later setCookieUrl calls; cookies already written stay in place.
        isSyncWebHubbleId = isSync;
    }
}
