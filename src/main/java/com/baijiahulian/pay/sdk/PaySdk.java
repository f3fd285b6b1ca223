package com.baijiahulian.pay.sdk;

import android.text.TextUtils;

import com.baijiahulian.pay.sdk.api.ApiConfig;

public class PaySdk {

    /**
     * Takes the user's app key and token for the pay API login. Returns false, keeping the old
     * ones, when there is no token; another user's token drops the pay token of the last one.
     */
    public static boolean checkToken(String appKey, String uToken) {
        if (TextUtils.isEmpty(uToken)) {
            return false;
        }
        if (!uToken.equals(ApiConfig.thirdToken)) {
            ApiConfig.clearToken();
        }
        ApiConfig.userKey = appKey == null ? "" : appKey;
        ApiConfig.thirdToken = uToken;
        return true;
    }
}
