// Stand-in for Tencent HTTPDNS (com.tencent.msdk.dns): init only keeps the configuration; no
// HTTPDNS server is contacted, so names resolve through the system resolver as before.
package com.tencent.msdk.dns;

import android.content.Context;

public final class MSDKDnsResolver {
    private static final MSDKDnsResolver sInstance = new MSDKDnsResolver();

    private DnsConfig mConfig;

    private MSDKDnsResolver() {
    }

    public static MSDKDnsResolver getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context, DnsConfig config) {
        mConfig = config;
    }
}
