package com.baijiahulian.maodou.utils;

import android.content.Context;

/**
 * Reads the device's advertising ids (OAID, VAID, AAID) through the MSA SDK and hands them to the
 * updater once they are valid. The MSA SDK (native library msaoaidsec) is not part of this build,
 * so no id ever becomes valid and the updater is not called.
 */
public class DemoHelper {

    public interface AppIdsUpdater {
        void onIdsValid(String ids);
    }

    private final AppIdsUpdater appIdsUpdater;

    public DemoHelper(AppIdsUpdater appIdsUpdater) {
        this.appIdsUpdater = appIdsUpdater;
    }

    public void getDeviceIds(Context context, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID) {
    }
}
