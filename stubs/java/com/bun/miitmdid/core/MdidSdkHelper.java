// Stand-in for the MSA OAID SDK's Java side (com.bun.miitmdid): a plain device stand-in. On a
// device the SDK asks the system's id service for the advertising ids. Here the device's OAID is the
// setting maodou.oaid (a system property): set, the listener gets a supplier that supports it and
// answers it; unset, a supplier that is not supported. The listener is called on the caller's
// thread. Its native library is stubs/native/msaoaidsec.c.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public final class MdidSdkHelper {
    private MdidSdkHelper() {
    }

    public static void InitSdk(Context context, boolean isSetDebug, IIdentifierListener listener) {
        final String oaid = System.getProperty("maodou.oaid", "");
        listener.onSupport(new IdSupplier() {
            @Override
            public boolean isSupported() {
                return !oaid.isEmpty();
            }

            @Override
            public String getOAID() {
                return oaid;
            }
        });
    }
}
