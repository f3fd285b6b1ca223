/*
 * Sends signed POST requests to the pay API through a shared NetworkClient and turns responses
 * into ResultCallback calls. send first runs ensureLoggedIn. When there is no token in memory or
 * in the store, it queues the request and starts one login; when that login ends, the queued
 * requests are either replayed through doRequest or failed with the login error. doRequest adds
 * common gsx parameters, signs the full parameter set with the token and app secret, and records
 * each call under its Context so cancelRequests can cancel it later. init must run before any
 * request.
 */
package com.baijiahulian.pay.sdk.api.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.baijiahulian.common.network.NetworkClient;
import com.baijiahulian.common.network.NetworkError;
import com.baijiahulian.common.network.RequestCall;
import com.baijiahulian.common.network.ResponseCallback;
import com.baijiahulian.common.util.StringUtils;
import com.baijiahulian.pay.sdk.PayExtraKeys;
import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.ApiConfig;
import com.baijiahulian.pay.sdk.api.AuthApi;
import com.baijiahulian.pay.sdk.api.model.BaseResultModel;
import com.baijiahulian.pay.sdk.api.model.BooleanResultModel;
import com.baijiahulian.pay.sdk.api.model.LoginModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RequestSender {
    private static final String TAG = RequestSender.class.getSimpleName();

    /**
     * Set by init. A request made before init throws inside doRequest's try and is reported as
     * error 900.
     */
    private static NetworkClient client;

    /**
     * Calls grouped by Context so cancelRequests can cancel all calls of one context; entries are
     * added in doRequest and removed only by cancelFor.
     */
    private static Map<Context, LinkedList<RequestCall>> requestsByContext = new HashMap<Context, LinkedList<RequestCall>>();

    /**
     * True while a login started by ensureLoggedIn is in flight, so later callers queue behind it
     * instead of starting a second login.
     */
    private static boolean loggingIn = false;

    /**
     * Snapshot of a send call made while no token was available, replayed or failed once login
     * ends.
     */
    private static class PendingRequest {
        public Context context;
        public String url;
        public RequestParams params;
        public int requestCode;
        public Class resultClass;
        public ResultCallback callback;
    }

    /**
     * Requests waiting on the current login; cleared after each replay or failure pass.
     */
    private static LinkedList<PendingRequest> pendingRequests = new LinkedList<PendingRequest>();

    /**
     * Must run before send or doRequest: it fills ApiConfig's endpoint URLs for the server type
     * and obtains the client.
     */
    public static void init(Context context, PayExtraKeys.ServerType serverType) {
        ApiConfig.configure(serverType);
        client = NetworkClient.getInstance(null, context);
    }

    public static RequestParams createParams() {
        return new DefaultRequestParams();
    }


    /**
     * Entry point for APIs that need a token; a request that cannot go out yet is queued by
     * ensureLoggedIn and sent after login, or dropped if callback is null.
     */
    public static <Result extends BaseResultModel> void send(
            final Context context, final String url, final RequestParams params,
            final int requestCode, final Class<Result> resultClass, final ResultCallback<Result> callback) {
         if (ensureLoggedIn(context, url, params, requestCode, resultClass, callback)) {
            //登录逻辑走下来如果返回值为true，也就是说已经登录，这直接请求逻辑
            doRequest(context, url, params, requestCode, resultClass, callback);
        }
    }

    /**
     * Returns true when a token is in memory or can be restored from ExpiringStore, caching a
     * restored token in ApiConfig.token. Otherwise it returns false after queueing the request,
     * and a null callback means nothing is queued.
     */
    public static <Result extends BaseResultModel> boolean ensureLoggedIn(final Context context, final String url, final RequestParams params,
                                                                          final int requestCode, final Class<Result> resultClass, final ResultCallback<Result> callback) {
        if (StringUtils.isEmpty(ApiConfig.token)) {
            ApiConfig.token = ApiConfig.loadToken();
            //当前登录凭证无效
            if (StringUtils.isEmpty(ApiConfig.token)) {
                //需要判断是否已触发登录逻辑，如果触发并没有完成，我们放弃登录逻辑的触发，监听登录完成后再自动进行当前请求
                if (!loggingIn) {
                    // Set before login starts, so a send issued while login runs takes the else
                    // branch and queues.
                    loggingIn = true;
                    if (callback != null) {
                        PendingRequest pendingRequest = new PendingRequest();
                        pendingRequest.context = context;
                        pendingRequest.url = url;
                        pendingRequest.params = params;
                        pendingRequest.requestCode = requestCode;
                        pendingRequest.resultClass = resultClass;
                        pendingRequest.callback = callback;
                        pendingRequests.add(pendingRequest);
                    }
                    // By the time this onSuccess runs, AuthApi has already saved the new token, so
                    // replayed requests are signed with it. The triggering request's requestCode
                    // is passed to login.
                    AuthApi.login(context, requestCode, new BaseCallback<LoginModel>() {
                        @Override
                        public void onSuccess(LoginModel result, int requestCode) {
                            loggingIn = false;
                            flushPending();
                        }

                        @Override
                        public void onError(ApiError error, int requestCode) {
                            loggingIn = false;
                            failPending(error, requestCode);
                        }

                        // Replays in queue order, then clears the queue; replays go straight to
                        // doRequest without another token check.
                        private void flushPending() {
                            if (pendingRequests.size() > 0) {
                                for (PendingRequest pr : pendingRequests) {
                                    doRequest(pr.context, pr.url, pr.params, pr.requestCode, pr.resultClass, pr.callback);
                                }
                                pendingRequests.clear();
                            }
                        }

                        // Each waiting request gets the login error along with its own
                        // requestCode, not the code of the request that triggered login.
                        private void failPending(ApiError error, int requestCode) {
                            if (pendingRequests.size() > 0) {
                                for (PendingRequest pr : pendingRequests) {
                                    if (pr.callback != null)
                                        pr.callback.onError(error, pr.requestCode);
                                }
                                pendingRequests.clear();
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        PendingRequest pendingRequest = new PendingRequest();
                        pendingRequest.context = context;
                        pendingRequest.url = url;
                        pendingRequest.params = params;
                        pendingRequest.requestCode = requestCode;
                        pendingRequest.resultClass = resultClass;
                        pendingRequest.callback = callback;
                        pendingRequests.add(pendingRequest);
                    }
                }
                return false; //触发登录逻辑也等同于没有登录
            }
        }
        return true;
    }

    /**
     * Sends without any login check. The callback is invoked without a null check, so it must not
     * be null.
     */
    public static <Result extends BaseResultModel> void doRequest(final Context context, final String url, final RequestParams params,
                                                                  final int requestCode, final Class<Result> resultClass, final ResultCallback<Result> callback) {
        //GSX 特有属性缺省
        params.put("gsxtime", String.valueOf(System.currentTimeMillis() / 1000));
        // These gsx values go into params before signing, so they are covered by the signature;
        // SDK_INT 28 gives "android-28", and gsxtime is Unix seconds.
        params.put("gsxplatform", "android-" + Build.VERSION.SDK_INT);
        String token = "";
        params.put("gsxdeviceid", token);
        //TODO 经纬度
        params.put("gsxlng", 0);
        params.put("gsxlat", 0);


        // Each parameter becomes a query parameter of a POST request.
        com.baijiahulian.common.network.RequestParams baseParams = buildRequest(url, params);
        baseParams.setMethod(com.baijiahulian.common.network.RequestParams.HttpMethod.POST);

        //计算签名
        String appSecret = ApiConfig.appSecret;
        String sign = "";
        String token1 = ApiConfig.token;
        // signParams throws NullPointerException for null params or an empty URL; the request is
        // then sent with an empty gsxsign.
        try {
            sign = signParams(url, appSecret, token1, params);
        } catch (NullPointerException e) {
        }
        attachHeaders(baseParams, sign);

        try {
            RequestCall call = client.request(baseParams, new ResponseCallback<Result>() {
                @Override
                public void onSuccess(Result result, Map<String, String> httpHeaders, com.baijiahulian.common.network.RequestParams requestParams) {
                    // Copies the code check into isSuccess so callers of boolean endpoints can
                    // read it directly.
                    if (result instanceof BooleanResultModel) {
                        BooleanResultModel timestampResult = (BooleanResultModel) result;
                        timestampResult.isSuccess = result.code == 0;
                    }
                    // A missing server message is replaced with localized text, so every ApiError
                    // built below carries a message.
                    if(TextUtils.isEmpty(result.msg)){
                        result.msg = context.getString(R.string.pay_sdk_server_api_error);
                    }
                    // Only code 0 is success; any other server code goes to onError with the
                    // server's code and message, even though the HTTP exchange succeeded.
                    if (result.code == 0) {
                        callback.onSuccess(result, requestCode);
                    } else {
                        if (result.getResult() == null) {
                            callback.onError(new ApiError(result.code, result.msg), requestCode);
                        } else {
                            callback.onError(new ApiError(result.code, result.msg), requestCode);
                        }
                    }
                }

                @Override
                public void onFailure(NetworkError error, com.baijiahulian.common.network.RequestParams requestParams) {
                    // Transport failures carry the network client's own error code and message.
                    ApiError ae = new ApiError(error.getCode(), error.getMessage());
                    if (error.getCode() == 501) {
                        ae.setCode(501);
                    }
                    callback.onError(ae, requestCode);
                }
            }, resultClass);
            // Calls made with a null context are not tracked and so cannot be cancelled through
            // cancelRequests.
            if (context != null) {
                LinkedList<RequestCall> calls;
                if (!requestsByContext.containsKey(context)) {
                    calls = new LinkedList<RequestCall>();
                    requestsByContext.put(context, calls);
                } else {
                    calls = requestsByContext.get(context);
                }
                calls.add(call);
            }
        } catch (Exception e) {
            // Any exception while issuing the call is reported as code 900 with a localized
            // message.
            callback.onError(new ApiError(900, context.getString(R.string.pay_sdk_unknown_error)), requestCode);
        }
    }

    /**
     * A null context cancels every tracked call; any other context cancels only its own calls.
     */
    public static void cancelRequests(final Context context) {
        if (context == null) {
            cancelAll();
        } else {
            cancelFor(context);
        }
    }

    /**
     * Removes the context's list before cancelling, so a second cancel for the same context does
     * nothing.
     */
    private static void cancelFor(Context context) {
        if (requestsByContext.containsKey(context)) {
            try {
                LinkedList<RequestCall> calls = requestsByContext.remove(context);
                if (calls != null && calls.size() > 0) {
                    for (RequestCall requestCall : calls) {
                        requestCall.cancel();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    private static void cancelAll() {
        if (requestsByContext.size() > 0) {
            try {
                // 遍历副本，取消时会从表中移除
                for (Context context : new ArrayList<Context>(requestsByContext.keySet())) {
                    cancelRequests(context);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Copies the SDK's string map into the network library's params; null or empty params give a
     * request with only the URL.
     */
    private static com.baijiahulian.common.network.RequestParams buildRequest(String url, RequestParams params) {
        com.baijiahulian.common.network.RequestParams baseParams = new com.baijiahulian.common.network.RequestParams(url);

        if (params != null && params.getParams() != null && params.getParams().size() > 0) {
            for (Map.Entry<String, String> e : params.getParams().entrySet()) {
                baseParams.addQueryParam(e.getKey(), e.getValue());
            }
        }
        return baseParams;
    }

    /**
     * Builds the gsxsign value from the endpoint path, every parameter, the token and the secret.
     * Any change to params after this call is not covered by the signature.
     */
    protected static String signParams(String requestUrl, String signKey, String token, RequestParams httpParams) {
        if (httpParams == null) {
            throw new NullPointerException("HttpParams must not be null!");
        }

        if (StringUtils.isEmpty(requestUrl)) {
            throw new NullPointerException("Request Url must not be null!");
        }

        if (signKey == null) {
            signKey = "";
        }

        if (token == null) {
            token = "";
        }

        int index = requestUrl.indexOf(ApiConfig.getBaseUrl());
        String gourl = requestUrl.substring(index >= 0 ? index + ApiConfig.getBaseUrl().length() : 0);

        Map<String, String> map = new HashMap<String, String>(httpParams.getParams());
        // pay_url is added to a copy, so the endpoint path is signed but not sent as a parameter.
        map.put("pay_url", gourl);
        List keyList = new ArrayList(map.keySet());
        // String.compareTo orders keys by UTF-16 code unit, so uppercase sorts before lowercase
        // and "gsxlat" before "gsxlng".
        Collections.sort(keyList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return compareStrings(lhs, rhs);
            }

            private int compareStrings(String s1, String s2) {
                return s1.compareTo(s2);
            }
        });
        StringBuilder value = new StringBuilder();
        try {
            for (int i = 0; i < keyList.size(); ++i) {
                String key = (String) keyList.get(i);
                value.append(",");
                value.append(key);
                value.append("#");
                // After URLEncoder, spaces become %20 instead of '+', and '*' becomes %2A; "a b*"
                // is encoded as "a%20b%2A".
                value.append(URLEncoder.encode((String) map.get(key), "UTF-8").replace("+", "%20").replace("*", "%2A").replace("~", "%7E"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (value.length() == 0) {
            value.append(",");
        }
        // Drops the leading comma, e.g. giving "money#12.5,pay_method#wx,pay_url#pay%2FthirdPay".
        String valuesString = value.substring(1);
        String stringToSign = String.format("token=%s,values=%s", new Object[]{token, valuesString});
        // The result is StringUtils.hash of (StringUtils.hash("token=<token>,values=<values>") +
        // "," + secret); a null token or key counts as empty.
        return StringUtils.hash(String.format("%s,%s", StringUtils.hash(stringToSign), signKey));
    }

    /**
     * Adds the token, signature, hashed third-party token and app type as extra params on every
     * request; an empty or null token is sent as "".
     */
    protected static void attachHeaders(com.baijiahulian.common.network.RequestParams httpParams, String sign) {
        if(!TextUtils.isEmpty(ApiConfig.token)){
            httpParams.addExtraParam("gsxtoken", ApiConfig.token);
        }else{
            httpParams.addExtraParam("gsxtoken", "");
        }
        httpParams.addExtraParam("gsxsign", sign);
        // Carries StringUtils.hash of thirdToken, not the raw value.
        httpParams.addExtraParam("gsxthird",StringUtils.hash(ApiConfig.thirdToken));
        httpParams.addExtraParam("gsxapptype", String.valueOf(ApiConfig.appType));
    }
}
