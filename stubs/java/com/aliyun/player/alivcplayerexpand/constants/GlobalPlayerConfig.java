// Stand-in for the Aliyun player demo module (com.aliyun.player.alivcplayerexpand): app-wide
// player settings.
package com.aliyun.player.alivcplayerexpand.constants;

public class GlobalPlayerConfig {
    public static class PlayConfig {
        /** Whether VOD sources ask for automatic definition switching. */
        public static boolean mAutoSwitchOpen = false;
    }
}
