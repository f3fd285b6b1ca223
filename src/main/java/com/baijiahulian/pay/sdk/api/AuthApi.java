/*
 * Logs in with the caller's third-party token, app type and user key, then stores the returned
 * mobile and session token before passing the result on.
 */
package com.baijiahulian.pay.sdk.api;

import android.content.Context;

import com.baijiahulian.pay.sdk.api.model.LoginModel;
import com.baijiahulian.pay.sdk.api.request.ApiError;
import com.baijiahulian.pay.sdk.api.request.RequestParams;
import com.baijiahulian.pay.sdk.api.request.RequestSender;
import com.baijiahulian.pay.sdk.api.request.ResultCallback;

public class AuthApi {
    public static void login(final Context context, final int requestCode, final ResultCallback<LoginModel> callback) {

        RequestParams params = RequestSender.createParams();

        params.put("third_token", ApiConfig.thirdToken);
        params.put("app_type", ApiConfig.appType);
        params.put("user_key", ApiConfig.userKey);

        // Calls doRequest rather than send, so login never waits on the token it is fetching; the
        // request carries whatever token is already set, usually empty.
        RequestSender.doRequest(context, ApiConfig.loginUrl, params, requestCode, LoginModel.class, new ResultCallback<LoginModel>() {
            @Override
            public void onSuccess(LoginModel result, int requestCode) {
                //过期时间提前30秒
                ApiConfig.mobile = result.data.mobile;
                // The 30-second margin is taken off in seconds, clamped at zero, then turned into
                // milliseconds: expire_time 7200 gives 7,170,000 ms, and 20 gives 0.
                ApiConfig.saveToken(result.data.token, Math.max(0,result.data.expire_time - 30) * 1000);
                if (callback != null)
                    callback.onSuccess(result, requestCode);
            }

            @Override
            public void onError(ApiError error, int requestCode) {
                if (callback != null)
                    callback.onError(error, requestCode);
            }
        });
    }
}
