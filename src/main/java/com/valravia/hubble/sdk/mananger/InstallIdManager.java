/*
 * Keeps a per-installation id. init reads it from the private preferences file "hubble_ids"; when
 * none is stored, it creates one with SnowFlakeUtil and saves it. getInstallId returns the cached
 * value, which is 0 until init has run.
 */
package com.valravia.hubble.sdk.mananger;

import android.content.Context;
import android.content.SharedPreferences;

import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.sdk.utils.SnowFlakeUtil;

public class InstallIdManager {

    private static class Holder {
        private static final InstallIdManager INSTANCE = new InstallIdManager();
    }

    public static InstallIdManager getInstance() {
        return Holder.INSTANCE;
    }

    private static final String TAG = InstallIdManager.class.getSimpleName();

    private InstallIdManager() {
    }

    private volatile long installId;

    private static final String SP_NAME_HUBBLE_IDS = "hubble_ids";
    private static final String KEY_INSTALL_ID = "install_id";


    public synchronized void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_HUBBLE_IDS, Context.MODE_PRIVATE);
        // 0 is the default for a missing key and is taken to mean that no id exists yet.
        installId = sp.getLong(KEY_INSTALL_ID, 0);
        Logger.d(TAG, "read install id from sp, install id = " + installId);
        if (installId == 0) {
            installId = SnowFlakeUtil.createId();
            // apply writes in the background, but the field is already set, so getInstallId sees
            // the new id at once.
            sp.edit().putLong(KEY_INSTALL_ID, installId).apply();
            Logger.d(TAG, "create new install id = " + installId);
        }
    }

    public synchronized long getInstallId() {
        Logger.d(TAG, "install id = " + installId);
        return installId;
    }

}
