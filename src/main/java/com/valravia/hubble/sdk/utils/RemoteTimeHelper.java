/*
 * Keeps an estimate of server time by pairing one fetched server timestamp with the local clocks
 * read at the same moment. These values are persisted in preferences so the estimate survives
 * process restarts. The constructor loads the cached values and, when the device looks rebooted,
 * drops the monotonic reading, which restarts at boot. fetchRemoteTime asks the server, and on
 * success updateRemoteTime records a new set of values; currentRemoteTime adds the time passed
 * since then to the server timestamp. Reads and updates share the instance lock.
 */
package com.valravia.hubble.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.baijiahulian.common.network2.HttpCallback;
import com.baijiahulian.common.network2.HttpResponse;
import com.baijiahulian.common.network2.HttpException;
import com.valravia.hubble.sdk.api.RequestManager;
import com.valravia.hubble.sdk.model.TsModel;
import com.tencent.bugly.crashreport.CrashReport;

import okhttp3.Call;

public class RemoteTimeHelper {

    private static final String TAG = RemoteTimeHelper.class.getSimpleName();
    private static final String SP_NAME = "hubble_remote_time";
    private static final String KEY_REMOTE_TIME = "remote_time";
    private static final String KEY_ELAPSED_TIME_AT_FETCH_SUCCEED = "elapsed_time_at_fetch_succeed";
    private static final String KEY_SYSTEM_TIME_AT_FETCH_SUCCEED = "system_time_at_fetch_succeed";
    /**
     * Wall-clock time of boot, derived as wall time minus elapsed time; init compares it with the
     * live value to detect a reboot.
     */
    private static final String KEY_SYSTEM_TIME_AT_BOOT = "system_time_at_boot";

    private SharedPreferences mSharedPreferences;
    //  服务器时间戳毫秒
    private long remoteTimestamp;
    //  上次请求服务器时间戳的SystemClock.elapsedRealtime(), 不受系统时间修改影响
    private long elapsedTimeAtFetchSucceed;
    //  上次请求服务器时间戳的系统时间, 可受系统时间修改影响
    private long systemTimeAtFetchSucceed;

    public RemoteTimeHelper(Context context) {
        init(context);
    }

    private void init(Context context) {
        mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        remoteTimestamp = mSharedPreferences.getLong(KEY_REMOTE_TIME, 0L);
        elapsedTimeAtFetchSucceed = mSharedPreferences.getLong(KEY_ELAPSED_TIME_AT_FETCH_SUCCEED, 0L);
        systemTimeAtFetchSucceed = mSharedPreferences.getLong(KEY_SYSTEM_TIME_AT_FETCH_SUCCEED, 0L);
        Logger.d(TAG, "init complete, cached remote time = " + remoteTimestamp
                + ", cached elapsed time = " + elapsedTimeAtFetchSucceed
                + ", cached system time = " + systemTimeAtFetchSucceed);
        //  判断手机是否重启过，重启则初始化参数
        boolean reboot = isDeviceHasRebooted();
        if (reboot) {
            Logger.d(TAG, "device has reboot since last fetch succeed, reset elapsed time");
            // An elapsed reading from before a reboot would give wrong offsets, so it is cleared
            // and currentRemoteTime falls back to wall-clock time.
            elapsedTimeAtFetchSucceed = 0L;
            mSharedPreferences.edit().putLong(KEY_ELAPSED_TIME_AT_FETCH_SUCCEED, 0L).apply();
        }
    }

    /**
     * Returns 0 until a server time has been fetched at least once. E.g. with server time
     * 1,000,000 and elapsed 50,000 at fetch, an elapsed reading of 80,000 now gives 1,030,000.
     */
    public synchronized long currentRemoteTime() {

        if (remoteTimestamp > 0L) {
            if (elapsedTimeAtFetchSucceed > 0L) {
                return remoteTimestamp + (SystemClock.elapsedRealtime()  - elapsedTimeAtFetchSucceed);
            } else {
                // Fallback after a reboot; this difference shifts if the system clock is changed.
                return remoteTimestamp + (System.currentTimeMillis() - systemTimeAtFetchSucceed);
            }
        }
        Logger.d(TAG, "currentRemoteTime-> not fetched remote time");
        return 0;
    }

    /**
     * 请求服务器时间戳
     *
     * @param context 上下文
     */
    public void fetchRemoteTime(Context context, final FetchRemoteTimeCallback callback) {

        RequestManager.fetchRemoteTimestamp(context, new HttpCallback() {
            @Override
            public void onFailure(Call call, HttpException e) {
                callback.onFailure(e != null ? e.getMessage() : "");
            }

            @Override
            public void onResponse(Call call, HttpResponse response) {
                // A non-success HTTP status ends the request without touching the cached values.
                if (!response.isSuccessful()) {
                    callback.onFailure(response.getMessage());
                    return;
                }
                try {
                    TsModel tsModel = GsonUtil.getGson().fromJson(response.readBody(), TsModel.class);
                    // Code 0 marks success; any other code passes the server message to the
                    // callback. Any exception while reading or parsing the body, such as a missing
                    // data field, is reported and also ends in onFailure.
                    if (tsModel.code == 0) {
                        updateRemoteTime(tsModel.data.sysTime);
                        callback.onSuccess();
                    } else {
                        callback.onFailure(tsModel.msg);
                    }
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * 记录服务器返回时的一系列时间点
     *
     * @param sysTime 服务器时间戳毫秒
     */
    private synchronized void updateRemoteTime(Long sysTime) {

        remoteTimestamp = sysTime;
        elapsedTimeAtFetchSucceed = SystemClock.elapsedRealtime();
        systemTimeAtFetchSucceed = System.currentTimeMillis();
        // Storing the boot time here too keeps the next init from treating this boot as a reboot.
        mSharedPreferences.edit()
                .putLong(KEY_REMOTE_TIME, remoteTimestamp)
                .putLong(KEY_ELAPSED_TIME_AT_FETCH_SUCCEED, elapsedTimeAtFetchSucceed)
                .putLong(KEY_SYSTEM_TIME_AT_FETCH_SUCCEED, systemTimeAtFetchSucceed)
                .putLong(KEY_SYSTEM_TIME_AT_BOOT, systemTimeAtFetchSucceed - elapsedTimeAtFetchSucceed)
                .apply();

        Logger.d(TAG, "save remote time = " + remoteTimestamp
                + ", elapsed time = " + elapsedTimeAtFetchSucceed
                + ", system time = " + systemTimeAtFetchSucceed);
    }

    /**
     * 判断手机是否重启过
     *
     * @return true: 重启过 false: 没有重启
     */
    private boolean isDeviceHasRebooted() {

        //  获取开机时的系统时间戳
        long systemTimeAtBoot = mSharedPreferences.getLong(KEY_SYSTEM_TIME_AT_BOOT, 0L);
        //  通过双时钟反推出开机时的系统时间戳
        long systemTimeAtBootCurrent = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        //  记录当前开机时间
        mSharedPreferences.edit().putLong(KEY_SYSTEM_TIME_AT_BOOT, systemTimeAtBootCurrent).apply();
        //  容错值为10秒
        return  systemTimeAtBoot < systemTimeAtBootCurrent - 10000
                || systemTimeAtBoot > systemTimeAtBootCurrent + 10000;
    }

    /**
     * onFailure receives the exception message, the HTTP message, the server msg or an empty
     * string, depending on where the fetch failed.
     */
    public interface FetchRemoteTimeCallback {
        void onSuccess();
        void onFailure(String errorMessage);
    }
}
