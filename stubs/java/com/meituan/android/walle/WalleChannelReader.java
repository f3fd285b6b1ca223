// Stand-in for Walle (com.meituan.android.walle): the real reader takes the channel from the APK
// signing block; here the channel comes from the system property "maodou.channel" (null when it is
// unset or empty). The com.channel.* readers share this value.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    private static final String CHANNEL_PROPERTY = "maodou.channel";

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        String channel = System.getProperty(CHANNEL_PROPERTY);
        return channel == null || channel.isEmpty() ? null : channel;
    }
}
