/*
 * Runs a bound Android service that takes tracking messages and settings over an IMessageManager
 * binder and does all upload work on one background HandlerThread. Binder calls either update
 * shared static settings (NetworkUtil, HubbleStatisticsSDK, EventFilter, SwitchConfig,
 * MessageFactory) right on the binder thread, or post a typed message to ServiceHandler.
 * ServiceHandler dispatches those messages to one of three HubbleClient instances: ordinary,
 * performance and instant. Because onCreate posts the runnable that builds the clients before
 * anything else can reach the handler, every later handler message runs after that runnable.
 * Binding starts a remote time fetch, and its callback then tries the app start event and fetches
 * the device info and installed list send configs. Those config callbacks start uploads that
 * reschedule themselves.
 */
package com.valravia.hubble.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baijiahulian.common.network2.HttpCallback;
import com.baijiahulian.common.network2.HttpException;
import com.baijiahulian.common.network2.HttpResponse;
import com.valravia.hubble.sdk.HubbleClient;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.ILoggerPrinter;
import com.valravia.hubble.sdk.IMessageManager;
import com.valravia.hubble.sdk.api.RequestManager;
import com.valravia.hubble.sdk.api.UrlConstants;
import com.valravia.hubble.sdk.filter.EventFilter;
import com.valravia.hubble.sdk.filter.intercept.LimitBlacklist;
import com.valravia.hubble.sdk.instant.InstantHubbleFactory;
import com.valravia.hubble.sdk.instant.InstantMessage;
import com.valravia.hubble.sdk.mananger.DBManager;
import com.valravia.hubble.sdk.mananger.DeviceInfoExceptionHandler;
import com.valravia.hubble.sdk.mananger.FingerPrintManager;
import com.valravia.hubble.sdk.mananger.InstallIdManager;
import com.valravia.hubble.sdk.mananger.SessionIdManager;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.DeviceInfoSendConfigModel;
import com.valravia.hubble.sdk.model.EventType;
import com.valravia.hubble.sdk.model.InstalledSendConfigModel;
import com.valravia.hubble.sdk.model.LogLevel;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.model.SystemInfo;
import com.valravia.hubble.sdk.ordinary.OrdinaryHubbleFactory;
import com.valravia.hubble.sdk.shunt.performance.PerformanceHubbleFactory;
import com.valravia.hubble.sdk.shunt.performance.PerformanceMsg;
import com.valravia.hubble.sdk.utils.BuglyUtil;
import com.valravia.hubble.sdk.utils.CommonSpUtil;
import com.valravia.hubble.sdk.utils.CrashHandler;
import com.valravia.hubble.sdk.utils.FileUtil;
import com.valravia.hubble.sdk.utils.GsonUtil;
import com.valravia.hubble.sdk.utils.HubbleConstants;
import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.sdk.utils.LoggerPrinter;
import com.valravia.hubble.sdk.utils.MessageFactory;
import com.valravia.hubble.sdk.utils.NetworkUtil;
import com.valravia.hubble.sdk.utils.RemoteTimeHelper;
import com.valravia.hubble.sdk.utils.SwitchConfig;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadService extends Service {
    /**
     * Intent extra key read in onBind; when present, its value must be the name of a
     * HubbleDeployType constant because it goes through valueOf.
     */
    public static final String BUNDLE_DATA_DEPLOY_MODE = "bundle_data_deploy_mode";
    private static final String TAG = UploadService.class.getSimpleName();

    /**
     * Codes that ServiceHandler.handleMessage switches on; they must stay distinct because the
     * switch and the hasMessages checks in sendDeviceInfo and sendInstalledList both key on them.
     */
    private final int MESSAGE_TYPE_SEND_ORDINARY_MESSAGE = 1;
    private final int MESSAGE_TYPE_SEND_DATABASE_MESSAGE = 2;
    private final int MESSAGE_TYPE_FETCH_REMOTE_TIMESTAMP = 4;
    private final int MESSAGE_TYPE_FETCH_DEVICE_INFO_SEND_CONFIG = 5;
    private final int MESSAGE_TYPE_FETCH_INSTALLED_SEND_CONFIG = 6;
    private final int MESSAGE_TYPE_SEND_DEVICE_INFO = 7;
    private final int MESSAGE_TYPE_SEND_INSTALLED_LIST = 8;
    private final int MESSAGE_TYPE_SEND_PERFORMANCE_MESSAGE = 9;
    private final int MESSAGE_TYPE_SEND_TIME_TASK_START = 10;
    private final int MESSAGE_TYPE_SEND_TIME_TASK_STOP = 11;
    private final int MESSAGE_TYPE_SEND_INSTANT_MESSAGE = 12;

    /**
     * true means no start event is pending: the binder sendAppStartEvent sets it to false, and the
     * private sendAppStartEvent sends once and sets it back to true, so nothing is sent until a
     * client asks.
     */
    private AtomicBoolean sendAppStartEvent = new AtomicBoolean(true);//App启动事件只发生一次
    /**
     * Set only by the binder setEnableCollectUserData; sendDeviceInfo and sendInstalledList do
     * nothing while it is false.
     */
    private boolean enableCollectUserData = false;//是否允许采集用户数据
    private boolean isOpenSdk = false;

    private CommonSpUtil commonSp;

    /**
     * Both are assigned in onCreate and then read from binder threads and callbacks, so every
     * poster checks the handler for null before use.
     */
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;

    private DBManager mDbManager;
    /**
     * The three clients are created on the handler thread, so each method that touches them checks
     * for null first.
     */
    private HubbleClient<Message, Message> mOrdinaryClient;
    private HubbleClient<PerformanceMsg, Message> mPerformanceClient;
    private HubbleClient<InstantMessage, Message> mInstantHubbleClient;

    private RemoteTimeHelper mRemoteTimeHelper;

    /**
     * Remote log sink set through the binder; the death recipient in setLoggerPrinter clears it
     * when the remote process dies.
     */
    private ILoggerPrinter loggerPrinter;

    /**
     * Both outcomes go on to try the app start event and fetch both send configs; failure also
     * schedules a retry, so each retry fetches the configs again. sendDeviceInfo and
     * sendInstalledList skip starting a second chain while one is already queued.
     */
    private final RemoteTimeHelper.FetchRemoteTimeCallback fetchTsCallBack = new RemoteTimeHelper.FetchRemoteTimeCallback() {
        @Override
        public void onFailure(String msg) {
            Logger.d(TAG, "fetch remoteTime failed, " + msg);
            // Queues another fetch after 300000 ms (5 minutes) and records the failure text as an
            // ordinary event with key msg.
            fetchRemoteTs(true, true, msg);
            sendAppStartEvent();
            fetchDeviceInfoSendConfig();
            fetchInstalledSendConfig();
        }

        @Override
        public void onSuccess() {
            Logger.d(TAG, "fetch remoteTime succeed");
            sendAppStartEvent();
            fetchDeviceInfoSendConfig();
            fetchInstalledSendConfig();
        }
    };

    /**
     * Applies the device info send window only when the HTTP call succeeds and the body's code is
     * 0; a parse error is reported and ignored. sendDeviceInfo runs in every case, so a failed
     * fetch leaves whatever values HubbleConstants already holds.
     */
    private HttpCallback fetchDeviceInfoSendConfigCB = new HttpCallback() {
        @Override
        public void onResponse(Call call, HttpResponse response) {
            if (response.isSuccessful()) {
                try {
                    String resultStr = response.readBody();
                    DeviceInfoSendConfigModel model = GsonUtil.getGson().fromJson(resultStr, DeviceInfoSendConfigModel.class);
                    if (model.code == 0) {

                        HubbleConstants.DeviceInfoSendConfig.interval = model.data.interval;
                        HubbleConstants.DeviceInfoSendConfig.beginHour = model.data.beginHour;
                        HubbleConstants.DeviceInfoSendConfig.endHour = model.data.endHour;
                    }
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
            }
            sendDeviceInfo();
        }

        @Override
        public void onFailure(Call call, HttpException error) {
            sendDeviceInfo();
        }
    };

    /**
     * Same flow as the device info callback, for the installed list window, ending in
     * sendInstalledList whether or not the fetch worked.
     */
    private HttpCallback fetchInstalledSendConfigCB = new HttpCallback() {
        @Override
        public void onResponse(Call call, HttpResponse response) {
            if (response.isSuccessful()) {
                try {
                    String resultStr = response.readBody();
                    InstalledSendConfigModel model = GsonUtil.getGson().fromJson(resultStr, InstalledSendConfigModel.class);

                    if (model.code == 0) {
                        HubbleConstants.InstalledSendConfig.interval = model.data.interval;
                        HubbleConstants.InstalledSendConfig.beginHour = model.data.beginHour;
                        HubbleConstants.InstalledSendConfig.endHour = model.data.endHour;
                    }
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
            }
            sendInstalledList();
        }

        @Override
        public void onFailure(Call call, HttpException error) {
            sendInstalledList();
        }
    };

    /**
     * On reconnect, posts a null message to each of the three channels. The null reaches each
     * client's sendMessage as is, since updateMessageCommonParams returns early on null.
     */
    private NetworkUtil.OnNetworkStateChange onNetworkStateChange = new NetworkUtil.OnNetworkStateChange() {
        @Override
        public void onNetworkStateChange() {
            if (NetworkUtil.isConnected()) {
                Logger.d(TAG, "onNetworkStateChange-> 网络已连接，触发上报");
                sendOrdinaryMessage(null);
                sendPerformanceMessage(null);
                sendInstantMessage(null);
            }
        }
    };

    /**
     * Sets the deploy type before UrlConstants.initApiHost and BuglyUtil.init run, turns on the
     * crash library's debug flag for any non-Release type, and queues an immediate remote time
     * fetch. Each bind returns a new Stub that calls back into this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey(BUNDLE_DATA_DEPLOY_MODE)) {
            // The default is used only when the key maps to null. A name that matches no constant
            // makes valueOf throw IllegalArgumentException out of onBind.
            HubbleStatisticsSDK.hubbleDeployType = HubbleConstants.HubbleDeployType.valueOf(bundle.getString(BUNDLE_DATA_DEPLOY_MODE, HubbleConstants.HubbleDeployType.Release.name()));
        }
        UrlConstants.initApiHost();

        BuglyUtil.init(this, HubbleStatisticsSDK.hubbleDeployType != HubbleConstants.HubbleDeployType.Release);
        fetchRemoteTs(false, false, null);
        return new IMessageManager.Stub() {

            @Override
            public void addMessage(Message message) throws RemoteException {
                sendOrdinaryMessage(message);
            }

            @Override
            public void sendDBMessage() throws RemoteException {
                // Defers the flush instead of posting it now. On API 23+ (where Looper.getQueue
                // exists) an idle handler runs once when the service queue is empty, and returning
                // false removes it. Older versions post with a 3000 ms delay. Both then post
                // MESSAGE_TYPE_SEND_DATABASE_MESSAGE.
                if (mServiceLooper != null) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        mServiceLooper.getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                            @Override
                            public boolean queueIdle() {
                                UploadService.this.sendDBMessage();
                                return false;
                            }
                        });
                    } else {
                        mServiceHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UploadService.this.sendDBMessage();
                            }
                        }, 3000L);
                    }
                }
            }

            @Override
            public void startTimerTask() throws RemoteException {
                sendTimeTaskStart();
            }

            @Override
            public void stopTimerTask() throws RemoteException {
                sendTimeTaskStop();
            }

            @Override
            public void setRestrictNetwork(boolean isRestrict) throws RemoteException {
                NetworkUtil.setRestrictNetwork(isRestrict);
            }

            @Override
            public void setReportNetwork(int reportNetwork) throws RemoteException {
                NetworkUtil.setNetworkType(reportNetwork);
            }

            @Override
            public void setTimeTaskInterval(int second) throws RemoteException {
                UploadService.this.setInterval(second);
            }

            @Override
            public void setReportMode(String reportMode) throws RemoteException {
                UploadService.this.setReportMode(reportMode);
            }

            @Override
            public void setDelayCount(int local_delay_count) throws RemoteException {
                UploadService.this.setDelayCount(local_delay_count);
            }

            @Override
            public void setReportCount(int itemCount) throws RemoteException {
                if (itemCount == -1) {
                    //上线前，确认没有可能会触发该判断的地方
                    mServiceHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int result = 10 / 0;
                        }
                    });
                }
                UploadService.this.setReportCount(itemCount);
            }

            @Override
            public void setDebug(String logLevel) throws RemoteException {
                Logger.setDebug(LogLevel.valueOf(logLevel));
            }

            @Override
            public void setEnableCollectUserData(boolean enable) throws RemoteException {
                // Enabling queues a remote time fetch 5 minutes later without reporting. The one
                // consent event is sent only while the stored first-time flag is true, and the
                // flag is then cleared so later enables don't send it again.
                enableCollectUserData = enable;
                if (enable) {
                    fetchRemoteTs(true, false, null);

                    //用户第一次授权后，发送点击事件
                    if (commonSp.getFirstTimeAllowDataCollection()) {
                        Message message = MessageFactory.createMessage("default_tag", EventType.CLICK.getType(), "5565314021091328");
                        sendOrdinaryMessage(message);
                        commonSp.saveFirstTimeAllowDataCollection(false);
                    }
                }
            }

            @Override
            public void setSystemInfo(SystemInfo info) throws RemoteException {
                // Stores the value as read back from HubbleStatisticsSDK.getSystemInfo, so
                // preferences hold whatever the SDK kept.
                HubbleStatisticsSDK.setSystemInfo(info);
                commonSp.saveSystemInfo(HubbleStatisticsSDK.getSystemInfo());
            }

            @Override
            public void setDefaultAppInfo(AppInfo appInfo) throws RemoteException {
                // A null AppInfo changes nothing, so the previous app info and crash report user
                // id stay.
                if (appInfo == null) {
                    return;
                }
                //设置 bugly 上报错误所绑定的用户id
                CrashReport.setUserId(appInfo.userId);
                HubbleStatisticsSDK.setAppInfo("default_tag", appInfo);
                UploadService.this.commonSp.saveAppInfo(appInfo);
            }

            @Override
            public void sendAppStartEvent() throws RemoteException {
                // Clearing the flag lets the private method send. If remote time is still 0,
                // nothing is sent now and fetchTsCallBack sends it once a fetch finishes.
                sendAppStartEvent.set(false);
                UploadService.this.sendAppStartEvent();
            }

            @Override
            public void init(boolean restrictNetwork, int networkType, String reportMode, int delayCount, int reportCount, String debugLevel, boolean enableCollectUserData, SystemInfo systemInfo, AppInfo appInfo, long sessionId) throws RemoteException {
                // Calls this Stub's own setters in order, so the same rules apply. setReportMode,
                // setDelayCount and setReportCount reach mOrdinaryClient only if the handler
                // thread has built it by then; otherwise they are skipped. The closing
                // sendDBMessage is the deferred Stub version.
                Logger.d(TAG, "init");
                SessionIdManager.setSessionId(sessionId);
                setRestrictNetwork(restrictNetwork);
                setReportNetwork(networkType);
                setReportMode(reportMode);
                setDelayCount(delayCount);
                setReportCount(reportCount);
                setDebug(debugLevel);
                setEnableCollectUserData(enableCollectUserData);
                setSystemInfo(systemInfo);
                setDefaultAppInfo(appInfo);
                //服务初始化后，立马发送数据 DB中的数据
                sendDBMessage();
            }

            @Override
            public void sendPerformanceMessage(Message message) throws RemoteException {
                UploadService.this.sendPerformanceMessage(message);
            }

            @Override
            public void onAppStateChanged(int state) throws RemoteException {
                Logger.d(TAG, "onAppStateChanged: " + state);
                // The state value is only logged; any state change flushes the stored messages,
                // but only while connected.
                if (NetworkUtil.isConnected()) {
                    sendDBMessage();
                }
            }

            @Override
            public void sendInstantMessage(Message message) throws RemoteException {
                UploadService.this.sendInstantMessage(message);
            }

            @Override
            public void updateHubbleFilterConfig(String filters) {
                Logger.d(TAG, "updateHubbleFilterConfig filters:" + filters);
                Map<String, Float> filterMap = new HashMap<>();
                try {
                    JSONArray jsonArray = new JSONArray(filters);
                    for (int i = 0; i <= jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        if (obj != null) {
                            try {
                                filterMap.put(obj.optString("eventId"), Float.valueOf(obj.optString("samplingRate")));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (filterMap.isEmpty()) {
                    return;
                }
                EventFilter.getInstance().updateHubbleFilterConfig(filterMap);
            }

            @Override
            public void clearHubbleFilterConfig() {
                Logger.d(TAG, "clearHubbleFilterConfig");
                EventFilter.getInstance().clearExtraConfig();
            }

            @Override
            public void updateSwitchConfig(String switchConfig) throws RemoteException {
                SwitchConfig.updateSwitchConfig(switchConfig);
            }

            @Override
            public void updateLimitBlacklist(List<String> blacklist) {
                LimitBlacklist.getInstance().update(blacklist);
            }

            @Override
            public void putCustomCommonParams(Map map) throws RemoteException {
                if (map != null) {
                    // Cast to HashMap before handing it to MessageFactory; a null map is ignored.
                    MessageFactory.putCustomCommonParams((HashMap) map);
                }
            }

            @Override
            public void setLoggerPrinter(ILoggerPrinter loggerPrinter) throws RemoteException {
                // The death recipient clears the field only if it still holds this printer, so a
                // printer set later is not wiped when an older one's process dies.
                UploadService.this.loggerPrinter = loggerPrinter;
                loggerPrinter.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        if (UploadService.this.loggerPrinter == loggerPrinter) {
                            UploadService.this.loggerPrinter = null;
                        }
                    }
                }, 0);
            }
        };
    }

    /**
     * Start and stop are posted so they run on the handler thread, after the clients are created
     * and in order with other uploads.
     */
    private void sendTimeTaskStart() {
        if (mServiceHandler != null) {
            mServiceHandler.sendEmptyMessage(MESSAGE_TYPE_SEND_TIME_TASK_START);
        }
    }

    private void sendTimeTaskStop() {
        if (mServiceHandler != null) {
            mServiceHandler.sendEmptyMessage(MESSAGE_TYPE_SEND_TIME_TASK_STOP);
        }
    }

    /**
     * Only the ordinary and performance clients get a timer; the instant client is not touched
     * here.
     */
    private void onSendTimeTaskStart() {
        if (mOrdinaryClient != null) {
            mOrdinaryClient.startUploadMessageTimeTask();
        }
        if (mPerformanceClient != null) {
            mPerformanceClient.startUploadMessageTimeTask();
        }
    }

    private void onSendTimeTaskStop() {
        if (mOrdinaryClient != null) {
            mOrdinaryClient.stopUploadMessageTimeTask();
        }
        if (mPerformanceClient != null) {
            mPerformanceClient.stopUploadMessageTimeTask();
        }
    }

    /**
     * The three send* methods share this pattern: obj is left unset for a null message, and
     * handleMessage's instanceof check turns that into a null argument for the matching onSend*
     * method.
     */
    private void sendInstantMessage(Message message) {
        Logger.d(TAG, "sendInstantMessage-> 分发消息到 ServiceHandler：" + (message == null ? "null" : message.simpleString()));
        if (mServiceHandler == null) {
            Logger.d(TAG, "sendInstantMessage-> ServiceHandler is null");
            return;
        }
        android.os.Message msg = mServiceHandler.obtainMessage();
        msg.what = MESSAGE_TYPE_SEND_INSTANT_MESSAGE;
        if (message != null) {
            msg.obj = message;
        }
        mServiceHandler.sendMessage(msg);
    }

    /**
     * Runs on the handler thread; stamps the message's common fields before handing it to the
     * instant client.
     */
    private void onSendInstantMessage(Message message) {
        Logger.d(TAG, "onSendInstantMessage-> " + (message == null ? "null" : message.simpleString()));
        if (mInstantHubbleClient == null) {
            Logger.d(TAG, "onSendInstantMessage-> HubbleClient is null");
            return;
        }
        updateMessageCommonParams(message);
        mInstantHubbleClient.sendMessage(message);
    }

    private void sendPerformanceMessage(Message message){
        Logger.d(TAG, "sendInstantMessage-> 分发消息到 ServiceHandler：" + (message == null ? "null" : message.simpleString()));
        if (mServiceHandler == null) {
            Logger.d(TAG, "sendInstantMessage-> ServiceHandler is null");
            return;
        }
        android.os.Message msg = mServiceHandler.obtainMessage();
        msg.what = MESSAGE_TYPE_SEND_PERFORMANCE_MESSAGE;
        if (message != null) {
            msg.obj = message;
        }
        mServiceHandler.sendMessage(msg);
    }

    /**
     * Runs on the handler thread; same steps as onSendInstantMessage but for the performance
     * client.
     */
    private void onSendPerformanceMessage(Message message){



        Logger.d(TAG, "onSendPerformanceMessage-> " + (message == null ? "null" : message.simpleString()));
        if (mPerformanceClient == null) {
            Logger.d(TAG, "onSendPerformanceMessage-> HubbleClient is null");
            return;
        }
        updateMessageCommonParams(message);




        mPerformanceClient.sendMessage(message);
    }

    /**
     * Fills app info when appType is empty, restores the SDK-wide SystemInfo from preferences when
     * it is missing and collection is allowed, and stamps the send time from remote time. The
     * SystemInfo step changes the SDK state, not this message.
     */
    private void updateMessageCommonParams(Message message) {
        if(message == null){
            return;
        }
        //appType 为空时，补全消息的 app 信息
        if (TextUtils.isEmpty(message.getMAppType())){
            repairAppData(message);
        }
        if (HubbleStatisticsSDK.getSystemInfo() == null && HubbleStatisticsSDK.getEnableCollectUserData()) {
            HubbleStatisticsSDK.setSystemInfo(commonSp.getSystemInfo());
        }
        //给每条消息增加时间戳
        message.setMHaboTime(getRemoteTimeHelper().currentRemoteTime());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        InstallIdManager.getInstance().init(this);
        commonSp = new CommonSpUtil(this);
        mRemoteTimeHelper = new RemoteTimeHelper(this);

        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_DEFAULT);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

        mServiceHandler.post(new Runnable() {
            @Override
            public void run() {
                // Initializes the database before any client is created.
                initDatabase();
                mOrdinaryClient = OrdinaryHubbleFactory.getOrdinaryHubbleClient(UploadService.this);
                mOrdinaryClient.init(UploadService.this);
                mPerformanceClient=PerformanceHubbleFactory.getPerformanceClient(UploadService.this);
                mPerformanceClient.init(UploadService.this);
                mInstantHubbleClient = InstantHubbleFactory.getInstantHubbleClient(UploadService.this);
                mInstantHubbleClient.init(UploadService.this);
            }
        });

        NetworkUtil.registerNetworkReceiver(this, onNetworkStateChange);
        FingerPrintManager.instance().init(this);

        // Each local log line is forwarded to the remote printer if one is set. RemoteException is
        // swallowed so that logging never throws into the caller. A printer that lives in this
        // same process (a local Binder) already gets every line from Logger; forwarding to it
        // would come back here and print the line again without end.
        Logger.add(new LoggerPrinter() {
            @Override
            public void print(LogLevel logLevel, String tag, String msg) {
                try {
                    if (UploadService.this.loggerPrinter != null && !(UploadService.this.loggerPrinter.asBinder() instanceof Binder)) {
                        UploadService.this.loggerPrinter.print(logLevel.getValue(), tag, msg);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initDatabase() {
        mDbManager = DBManager.getInstance();
        mDbManager.init(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mServiceHandler != null) {
            // The recycle runnable and then the quit runnable go on the same queue, so quit runs
            // after the recycle and after any messages already due. Looper.quit then drops
            // whatever is left, such as delayed retries.
            mServiceHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOrdinaryClient != null) {
                        mOrdinaryClient.recycle();
                    }

                    if(mPerformanceClient != null) {
                        mPerformanceClient.recycle();
                    }

                    if (mInstantHubbleClient != null) {
                        mInstantHubbleClient.recycle();
                    }

                    if (mDbManager != null) {
                        mDbManager.recycle();
                    }
                }
            });
        }
        if (mServiceLooper != null) {
            final Looper looper = mServiceLooper;
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    looper.quit();
                }
            });
        }
        // Unregistering stops network change callbacks from posting to a looper that is quitting.
        NetworkUtil.unregisterNetworkReceiver();
    }

    /**
     * delay true waits 300000 ms (5 minutes) before the fetch; reportToServer also sends msg as an
     * ordinary event. The binder path calls this with (true, false), and the failure callback with
     * (true, true).
     */
    private void fetchRemoteTs(boolean delay, boolean reportToServer, String msg) {
        if (mServiceHandler == null) {
            return;
        }
        android.os.Message message = mServiceHandler.obtainMessage();
        message.what = MESSAGE_TYPE_FETCH_REMOTE_TIMESTAMP;
        if (delay) {
            mServiceHandler.sendMessageDelayed(message, 300000L);//5分钟
        } else {
            mServiceHandler.sendMessage(message);
        }

        if (reportToServer) {
            HashMap<String, String> params = new HashMap<>();
            params.put("msg", msg);
            sendOrdinaryMessage(MessageFactory.createMessageWithMapParams("default_tag", EventType.CLICK.getType(), "45932569", params, null));
        }
    }

    /**
     * Posts the config fetch so RequestManager is always called from the handler thread.
     */
    private void fetchDeviceInfoSendConfig() {
        if (mServiceHandler == null) {
            return;
        }

        android.os.Message message = mServiceHandler.obtainMessage();
        message.what = MESSAGE_TYPE_FETCH_DEVICE_INFO_SEND_CONFIG;
        mServiceHandler.sendMessage(message);
    }

    private void fetchInstalledSendConfig() {
        if (mServiceHandler == null) {
            return;
        }

        android.os.Message message = mServiceHandler.obtainMessage();
        message.what = MESSAGE_TYPE_FETCH_INSTALLED_SEND_CONFIG;
        mServiceHandler.sendMessage(message);
    }

    /**
     * 发送普通埋点消息，该消息在 ServiceHandler 中顺序执行
     */
    public void sendOrdinaryMessage(Message message) {
        Logger.d(TAG, "sendOrdinaryMessage-> 分发消息到 ServiceHandler：" + (message == null ? "null" : message.simpleString()));
        if (mServiceHandler == null) {
            Logger.d(TAG, "sendOrdinaryMessage-> ServiceHandler is null");
            return;
        }
        android.os.Message msg = mServiceHandler.obtainMessage();
        msg.what = MESSAGE_TYPE_SEND_ORDINARY_MESSAGE;
        if (message != null) {
            msg.obj = message;
        }
        mServiceHandler.sendMessage(msg);
    }

    /**
     * Runs on the handler thread; stamps the message's common fields, then passes it to the
     * ordinary client, including a null message that only asks for a flush.
     */
    private synchronized void onSendOrdinaryMessage(Message message) throws Exception {
        Logger.d(TAG, "onSendOrdinaryMessage-> " + (message == null ? "null" : message.simpleString()));
        if (mOrdinaryClient == null) {
            Logger.d(TAG, "onSendOrdinaryMessage-> HubbleClient is null");
            return;
        }

        updateMessageCommonParams(message);
        mOrdinaryClient.sendMessage(message);
    }

    /**
     * 用默认分组的 AppInfo（必要时从本地缓存恢复）补全消息的 app 信息
     */
    private void repairAppData(Message message) {
        // Falls back to the AppInfo saved in preferences only when the default group has none in
        // memory.
        if (HubbleStatisticsSDK.getAppInfo("default_tag") == null) {
            HubbleStatisticsSDK.setAppInfo("default_tag", commonSp.getAppInfo());
        }
        message.setAppInfo(HubbleStatisticsSDK.getAppInfo("default_tag"));
    }

    /**
     * 通知各 HubbleClient 上报 DB 中的消息，该消息在 ServiceHandler 中顺序执行
     */
    public void sendDBMessage() {
        Logger.d(TAG, "sendDBMessage-> 分发消息到 ServiceHandler");
        if (mServiceHandler == null) {
            Logger.d(TAG, "sendDBMessage-> ServiceHandler is null");
            return;
        }
        android.os.Message msg = mServiceHandler.obtainMessage();
        msg.what = MESSAGE_TYPE_SEND_DATABASE_MESSAGE;
        mServiceHandler.sendMessage(msg);
    }

    /**
     * Flushes stored messages in a fixed order: ordinary, then instant, then performance. A client
     * that isn't built yet is skipped.
     */
    private synchronized void onSendDBMessage() {
        Logger.d(TAG, "onSendDBMessage-> 上报 ordinary, instant, performance DB中数据");
        if (mOrdinaryClient != null) {
            mOrdinaryClient.sendDbMessage();
        }

        if (mInstantHubbleClient != null) {
            mInstantHubbleClient.sendDbMessage();
        }

        if(mPerformanceClient != null){
            mPerformanceClient.sendDbMessage();
        }
    }

    /**
     * Runs only while collection is on, interval > 0 and beginHour <= hour < endHour, and skips
     * when a SEND_DEVICE_INFO message is already queued so only one chain exists. For example,
     * with interval 3600 and the last send 1000 s ago, nothing is sent and the next run is set for
     * 3600000 - 1000000 = 2600000 ms. Outside the window nothing is rescheduled, so the chain
     * waits for the next config callback.
     */
    private void sendDeviceInfo() {
        Map<String, Object> allDeviceInfo = null;
        try {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (enableCollectUserData && HubbleConstants.DeviceInfoSendConfig.interval > 0 && hour >= HubbleConstants.DeviceInfoSendConfig.beginHour && hour < HubbleConstants.DeviceInfoSendConfig.endHour) {
                if (mServiceHandler != null && mServiceHandler.hasMessages(MESSAGE_TYPE_SEND_DEVICE_INFO)) {
                    return;
                }
                long lastDeviceInfoSendTs = commonSp.getLastDeviceInfoSendTs();
                // The last send time is kept in preferences, so the interval holds across process
                // restarts.
                if (System.currentTimeMillis() - lastDeviceInfoSendTs >= HubbleConstants.DeviceInfoSendConfig.interval * 1000) {
                    allDeviceInfo = FingerPrintManager.instance().getAllDeviceInfo();
                    GsonBuilder builder = new GsonBuilder();
                    builder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
                    Gson gson = builder.create();
                    String jsonStr = gson.toJson(allDeviceInfo);
                    String gzipStr = FileUtil.GzipCompress(jsonStr);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("allDeviceInfo", gzipStr);
                    sendOrdinaryMessage(MessageFactory.createMessageWithMapParams("default_tag", EventType.CLICK.getType(), "49240363", params, null));
                    // The timestamp is saved after the event is queued, not after upload, so a
                    // failed upload still counts as sent.
                    lastDeviceInfoSendTs = System.currentTimeMillis();
                    commonSp.saveLastDeviceInfoSendTs(lastDeviceInfoSendTs);
                }

                if (mServiceHandler == null) {
                    return;
                }

                // Reschedules for what is left of the interval; right after a send this is about
                // interval * 1000 ms.
                android.os.Message message = mServiceHandler.obtainMessage();
                message.what = MESSAGE_TYPE_SEND_DEVICE_INFO;
                mServiceHandler.sendMessageDelayed(message, HubbleConstants.DeviceInfoSendConfig.interval * 1000 - (System.currentTimeMillis() - lastDeviceInfoSendTs));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            DeviceInfoExceptionHandler.report(allDeviceInfo, e);
        }
    }

    /**
     * Same window, dedup, interval and reschedule rules as sendDeviceInfo, using
     * InstalledSendConfig and its own saved timestamp. Only Exception is caught here.
     */
    private void sendInstalledList() {
        try {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (enableCollectUserData && HubbleConstants.InstalledSendConfig.interval > 0 && hour >= HubbleConstants.InstalledSendConfig.beginHour && hour < HubbleConstants.InstalledSendConfig.endHour) {
                if (mServiceHandler != null && mServiceHandler.hasMessages(MESSAGE_TYPE_SEND_INSTALLED_LIST)) {
                    return;
                }
                long lastInstalledListSendTs = commonSp.getLastInstalledListSendTs();
                if (System.currentTimeMillis() - lastInstalledListSendTs >= HubbleConstants.InstalledSendConfig.interval * 1000) {
                    Map<String, Object> allInstalledMap = FingerPrintManager.instance().getInstalledAppList();

                    GsonBuilder builder = new GsonBuilder();
                    builder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
                    Gson gson = builder.create();
                    String jsonStr = gson.toJson(allInstalledMap);
                    String gzipStr = FileUtil.GzipCompress(jsonStr);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("installedList", gzipStr);
                    sendOrdinaryMessage(MessageFactory.createMessageWithMapParams("default_tag", EventType.CLICK.getType(), "49252851", params, null));
                    lastInstalledListSendTs = System.currentTimeMillis();
                    commonSp.saveLastInstalledListSendTs(lastInstalledListSendTs);
                }

                if (mServiceHandler == null) {
                    return;
                }

                android.os.Message message = mServiceHandler.obtainMessage();
                message.what = MESSAGE_TYPE_SEND_INSTALLED_LIST;
                mServiceHandler.sendMessageDelayed(message, HubbleConstants.InstalledSendConfig.interval * 1000 - (System.currentTimeMillis() - lastInstalledListSendTs));
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Report mode, delay count and report count go only to the ordinary client; setInterval also
     * reaches the performance client.
     */
    public void setReportMode(String reportMode) {
        if (mOrdinaryClient != null) {
            mOrdinaryClient.setReportMode(reportMode);
        }
    }

    private void setInterval(int second) {
        if (mOrdinaryClient != null) {
            mOrdinaryClient.setInterval(second);
        }

        if (mPerformanceClient != null) {
            mPerformanceClient.setInterval(second);
        }
    }

    private void setDelayCount(int local_delay_count) {
        if (mOrdinaryClient != null) {
            mOrdinaryClient.setDelayCount(local_delay_count);
        }
    }

    private void setReportCount(int report_count) {
        if (mOrdinaryClient != null) {
            mOrdinaryClient.setReportCount(report_count);
        }
    }

    /**
     * Sends only when a start event is pending and remote time is nonzero. Both the binder call
     * and fetchTsCallBack call this, so the event goes out as soon as both conditions hold.
     */
    private void sendAppStartEvent() {
        if (!sendAppStartEvent.get() && getRemoteTimeHelper().currentRemoteTime() != 0) {
            sendOrdinaryMessage(MessageFactory.createMessage("default_tag", EventType.CLICK.getType(), "10000001"));
            sendAppStartEvent.set(true);
        }
    }

    /**
     * Removes req_idx from the caller's map itself, not from a copy, before building a
     * default-group message with no event id.
     */
    private Message paramsConvertMessage(String eventType, HashMap<String, String> eventParams, HashMap<String, String> customParams) {
        if (eventParams != null) {
            eventParams.remove("req_idx");
        }
        Message message = MessageFactory.createMessageWithMapParams("default_tag", eventType, null, eventParams, customParams);
        return message;
    }

    /**
     * Recreates the helper if it is null, so callers never get null.
     */
    private RemoteTimeHelper getRemoteTimeHelper() {
        if (mRemoteTimeHelper == null) {
            mRemoteTimeHelper = new RemoteTimeHelper(this);
        }
        return mRemoteTimeHelper;
    }

    /**
     * Handles every queued task on the service thread, one at a time. An exception from any case
     * is caught and reported through both the crash library and CrashHandler, so the looper keeps
     * running. Codes not in the switch are ignored.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case MESSAGE_TYPE_SEND_ORDINARY_MESSAGE:
                        // A missing or non-Message obj becomes null, which onSendOrdinaryMessage
                        // treats as a flush of what the client already holds.
                        if (msg.obj instanceof Message) {
                            onSendOrdinaryMessage((Message) msg.obj);
                        } else {
                            onSendOrdinaryMessage(null);
                        }
                        break;
                    case MESSAGE_TYPE_SEND_DATABASE_MESSAGE:
                        onSendDBMessage();
                        break;
                    case MESSAGE_TYPE_FETCH_REMOTE_TIMESTAMP:
                        getRemoteTimeHelper().fetchRemoteTime(UploadService.this, fetchTsCallBack);
                        break;
                    case MESSAGE_TYPE_FETCH_DEVICE_INFO_SEND_CONFIG:
                        RequestManager.fetchDeviceInfoSendConfig(UploadService.this, fetchDeviceInfoSendConfigCB);
                        break;
                    case MESSAGE_TYPE_FETCH_INSTALLED_SEND_CONFIG:
                        RequestManager.fetchInstalledSendConfig(UploadService.this, fetchInstalledSendConfigCB);
                        break;
                    case MESSAGE_TYPE_SEND_DEVICE_INFO:
                        sendDeviceInfo();
                        break;
                    case MESSAGE_TYPE_SEND_INSTALLED_LIST:
                        sendInstalledList();
                        break;
                    case MESSAGE_TYPE_SEND_PERFORMANCE_MESSAGE:
                        if (msg.obj instanceof Message) {
                            onSendPerformanceMessage((Message) msg.obj);
                        } else {
                            onSendPerformanceMessage(null);
                        }
                        break;
                    case MESSAGE_TYPE_SEND_TIME_TASK_START:
                        onSendTimeTaskStart();
                        break;
                    case MESSAGE_TYPE_SEND_TIME_TASK_STOP:
                        onSendTimeTaskStop();
                        break;
                    case MESSAGE_TYPE_SEND_INSTANT_MESSAGE:
                        if (msg.obj instanceof Message) {
                            onSendInstantMessage((Message) msg.obj);
                        } else {
                            onSendInstantMessage(null);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
                CrashHandler.report("UploadService handMessage error", e);
            }
        }
    }
}
