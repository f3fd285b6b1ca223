// Stand-in for Umeng analytics (com.umeng.analytics): the real one reports sign-ins to Umeng's
// servers. Here the signed-in user id is only kept; nothing is sent.
package com.umeng.analytics;

public final class MobclickAgent {
    private static String profileId;

    private MobclickAgent() {
    }

    public static void onProfileSignIn(String id) {
        profileId = id;
    }

    public static void onProfileSignOff() {
        profileId = null;
    }
}
