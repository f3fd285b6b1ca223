// Stand-in for Tencent TPNS push (com.tencent.android.tpush): registerPush creates this install's
// token once (a random UUID kept in SharedPreferences) and answers onSuccess with it; accounts are
// kept in the same preferences (binding needs a registered token). Callbacks are posted on the
// main Looper. No push server is contacted and no push ever arrives.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class XGPushManager {
    private static final String KEY_ACCOUNTS = "accounts";
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private XGPushManager() {
    }

    public static class AccountInfo {
        public int accountType;
        public String accountName;

        public AccountInfo(int accountType, String accountName) {
            this.accountType = accountType;
            this.accountName = accountName;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(XGPushConfig.PREFS, Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences prefs = prefs(context);
        String token;
        synchronized (XGPushManager.class) {
            token = prefs.getString(XGPushConfig.KEY_TOKEN, "");
            if (token.isEmpty()) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(XGPushConfig.KEY_TOKEN, token).apply();
            }
        }
        final String result = token;
        if (callback != null) {
            sMainHandler.post(() -> callback.onSuccess(result, 0));
        }
    }

    public static void upsertAccounts(Context context, List<AccountInfo> accounts, XGIOperateCallback callback) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString(XGPushConfig.KEY_TOKEN, "").isEmpty()) {
            if (callback != null) {
                sMainHandler.post(() -> callback.onFail(null, -1, "push is not registered"));
            }
            return;
        }
        synchronized (XGPushManager.class) {
            Set<String> stored = new HashSet<>(prefs.getStringSet(KEY_ACCOUNTS, new HashSet<>()));
            for (AccountInfo account : accounts) {
                stored.add(account.accountType + ":" + account.accountName);
            }
            prefs.edit().putStringSet(KEY_ACCOUNTS, stored).apply();
        }
        if (callback != null) {
            sMainHandler.post(() -> callback.onSuccess(null, 0));
        }
    }

    public static void clearAccounts(Context context) {
        synchronized (XGPushManager.class) {
            prefs(context).edit().remove(KEY_ACCOUNTS).apply();
        }
    }
}
