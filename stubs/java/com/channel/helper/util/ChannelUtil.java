// Stand-in for the channel reader com.channel.helper.util.ChannelUtil: returns the one channel
// shared with the Walle stand-in (system property "maodou.channel", else null).
package com.channel.helper.util;

import android.content.Context;

import com.meituan.android.walle.WalleChannelReader;

public final class ChannelUtil {
    private ChannelUtil() {
    }

    public static String getChannel(Context context) {
        return WalleChannelReader.getChannel(context);
    }
}
