// Stand-in for the Aliyun player SDK (com.aliyun.player): global options; the stand-in player
// does no networking, so they are only kept.
package com.aliyun.player;

import java.util.HashMap;
import java.util.Map;

public final class AliPlayerGlobalSettings {
    private static final Map<Integer, Integer> sOptions = new HashMap<>();
    private static boolean sHttpDnsEnabled;

    private AliPlayerGlobalSettings() {
    }

    public static synchronized void enableHttpDns(boolean enable) {
        sHttpDnsEnabled = enable;
    }

    public static synchronized void setOption(int key, int value) {
        sOptions.put(key, value);
    }
}
