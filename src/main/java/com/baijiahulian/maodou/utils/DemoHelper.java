package com.baijiahulian.maodou.utils;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Reads the device's advertising id (OAID) through the MSA SDK (native library msaoaidsec, loaded
 * by InitManager) and hands it to the updater once the device supports it; an unsupported device
 * never calls the updater.
 */
public class DemoHelper implements IIdentifierListener {

    public interface AppIdsUpdater {
        void onIdsValid(String ids);
    }

    private final AppIdsUpdater appIdsUpdater;

    public DemoHelper(AppIdsUpdater appIdsUpdater) {
        this.appIdsUpdater = appIdsUpdater;
    }

    public void getDeviceIds(Context context, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID) {
        if (isGetOAID) {
            MdidSdkHelper.InitSdk(context, false, this);
        }
    }

    @Override
    public void onSupport(IdSupplier supplier) {
        if (supplier != null && supplier.isSupported()) {
            appIdsUpdater.onIdsValid(supplier.getOAID());
        }
    }
}
