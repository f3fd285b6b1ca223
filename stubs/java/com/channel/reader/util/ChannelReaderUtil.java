// Stand-in for the channel reader com.channel.reader.util.ChannelReaderUtil: returns the one
// channel shared with the Walle stand-in (system property "maodou.channel", else null).
package com.channel.reader.util;

import android.content.Context;

import com.meituan.android.walle.WalleChannelReader;

public final class ChannelReaderUtil {
    private ChannelReaderUtil() {
    }

    public static String getChannel(Context context) {
        return WalleChannelReader.getChannel(context);
    }
}
