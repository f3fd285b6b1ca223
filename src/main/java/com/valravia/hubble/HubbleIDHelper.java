/*
 * A single process-wide instance, built lazily under double-checked locking and holding the
 * application context, reads device identifiers on demand. getUUIDStr makes a random UUID the
 * first time and stores it in the hubble_id preferences, so later calls return that same string
 * while the preferences keep it. getDid and getHubbleId deliver their result through an
 * OAIDListener callback from getOaid (or directly when getDid is not asked for oaid), and did()
 * picks the value, so on a device with an empty ANDROID_ID the stored UUID is returned. The
 * callbacks run on the caller's thread before the method returns.
 */
package com.valravia.hubble;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valravia.hubble.listener.DidListener;
import com.valravia.hubble.listener.IDListener;
import com.valravia.hubble.listener.OAIDListener;

import java.util.UUID;

/**
 * 设备标识：aid（ANDROID_ID）、imei（有权限且系统允许时）、安装时生成并保存的 uuid，
 * oaid（需要厂商 OAID SDK；没有时回调不支持），以及由它们得出的 did（oaid 优先，其次 aid，最后 uuid）。
 */
public class HubbleIDHelper {

    private static final String SP_NAME = "hubble_id";
    private static final String KEY_UUID = "uuid";

    /**
     * volatile so a thread that reads a non-null instance outside the lock also sees it fully
     * constructed.
     */
    private static volatile HubbleIDHelper instance;
    private final Context mContext;

    private HubbleIDHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static HubbleIDHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (HubbleIDHelper.class) {
                if (instance == null) {
                    instance = new HubbleIDHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * synchronized so two first calls cannot each create and store a different UUID; apply()
     * writes to disk later, but the in-memory preferences hold the new value at once.
     */
    public synchronized String getUUIDStr() {
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    public String getAid() {
        String aid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return aid == null ? "" : aid;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei() {
        try {
            TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // 没有 READ_PHONE_STATE 权限，或 Android 10 起不再对普通应用开放
            return "";
        }
    }

    public String getDeviceId(Context context) {
        String imei = getImei();
        // Unlike did(), this never falls back to the UUID, so it returns empty when neither IMEI
        // nor ANDROID_ID can be read.
        return TextUtils.isEmpty(imei) ? getAid() : imei;
    }

    /**
     * 这里没有厂商 OAID SDK，回调不支持
     */
    public void getOaid(OAIDListener listener) {
        if (listener != null) {
            listener.onResult(false, "");
        }
    }

    public void getDid(final DidListener listener, boolean openOaidSdk) {
        if (openOaidSdk) {
            getOaid(new OAIDListener() {
                @Override
                public void onResult(boolean isSupported, String oaid) {
                    // An unsupported result is turned into null so did() skips the oaid.
                    listener.onResult(did(isSupported ? oaid : null));
                }
            });
        } else {
            listener.onResult(did(null));
        }
    }

    public void getHubbleId(final IDListener listener) {
        getOaid(new OAIDListener() {
            @Override
            public void onResult(boolean isSupported, String oaid) {
                // The raw oaid and the flag go to the listener as well, even when the oaid was not
                // used for the id.
                listener.onResult(did(isSupported ? oaid : null), oaid, isSupported);
            }
        });
    }

    private String did(String oaid) {
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        String aid = getAid();
        return TextUtils.isEmpty(aid) ? getUUIDStr() : aid;
    }
}
