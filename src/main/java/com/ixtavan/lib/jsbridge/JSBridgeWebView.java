package com.ixtavan.lib.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A WebView with a JS bridge. Native code registers handlers by name; the page calls them with
 * {@code JSBridge.callHandler(name, data, callback)} and gets the handler's answer in its callback.
 * Native code calls the page's handlers with {@link #callHandler}.
 * <p>
 * Messages are JSON. Page to native, through {@code window.JSBridgeNative.send(message)}:
 * {"handlerName", "data", "callbackId"} to call a handler, {"responseId", "responseData"} to answer
 * a native call. Native to page, through {@code JSBridge._handleMessageFromNative(message)}: the
 * same two shapes. The page's side is the small script injected when a page has loaded.
 */
public class JSBridgeWebView extends WebView {

    public static final String NATIVE_NAME = "JSBridgeNative";

    public interface WVJBResponseCallback<T> {
        void onResult(T data);
    }

    public interface WVJBHandler<T, R> {
        void handle(T data, WVJBResponseCallback<R> callback);
    }

    private static final String PAGE_SCRIPT = "(function(){if(window.JSBridge)return;"
            + "var handlers={},callbacks={},uid=0;"
            + "function send(m){window." + NATIVE_NAME + ".send(JSON.stringify(m));}"
            + "window.JSBridge={"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){var m={handlerName:n,data:d};"
            + "if(cb){var id='js_'+(++uid);callbacks[id]=cb;m.callbackId=id;}send(m);},"
            + "_handleMessageFromNative:function(t){var m=JSON.parse(t);"
            + "if(m.responseId){var cb=callbacks[m.responseId];delete callbacks[m.responseId];"
            + "if(cb)cb(m.responseData);return;}"
            + "var h=handlers[m.handlerName];if(!h)return;"
            + "h(m.data,function(r){if(m.callbackId)send({responseId:m.callbackId,responseData:r});});}};"
            + "document.dispatchEvent(new Event('JSBridgeReady'));})();";

    private final Map<String, WVJBHandler<Object, Object>> handlers = new HashMap<>();
    private final Map<String, WVJBResponseCallback<Object>> responseCallbacks = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long uniqueId = 0;

    public JSBridgeWebView(Context context) {
        super(context);
        init();
    }

    public JSBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JSBridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeBridge(), NATIVE_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                evaluateJavascript(PAGE_SCRIPT, null);
            }
        });
    }

    /**
     * A handler registered again under the same name replaces the earlier one.
     */
    @SuppressWarnings("unchecked")
    public <T, R> void registerHandler(String handlerName, WVJBHandler<T, R> handler) {
        if (handlerName == null || handler == null) {
            return;
        }
        handlers.put(handlerName, (WVJBHandler<Object, Object>) (WVJBHandler<?, ?>) handler);
    }

    public void callHandler(String handlerName, Object data) {
        callHandler(handlerName, data, null);
    }

    /**
     * Calls the page's handler; its answer reaches callback on the main thread.
     */
    @SuppressWarnings("unchecked")
    public <T> void callHandler(String handlerName, Object data, WVJBResponseCallback<T> callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            if (data != null) {
                message.put("data", JSONObject.wrap(data));
            }
            if (callback != null) {
                String callbackId;
                synchronized (responseCallbacks) {
                    callbackId = "native_" + (++uniqueId);
                }
                responseCallbacks.put(callbackId, (WVJBResponseCallback<Object>) callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            return;
        }
        sendToPage(message);
    }

    private void sendToPage(final JSONObject message) {
        final String script = "JSBridge._handleMessageFromNative(" + JSONObject.quote(message.toString()) + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(script, null));
        }
    }

    /**
     * A message from the page. A call to a handler that is not registered gets no answer.
     */
    private void dispatch(String text) {
        JSONObject message;
        try {
            message = new JSONObject(text);
        } catch (JSONException e) {
            return;
        }
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            WVJBResponseCallback<Object> callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                callback.onResult(valueOf(message.opt("responseData")));
            }
            return;
        }
        WVJBHandler<Object, Object> handler = handlers.get(message.optString("handlerName"));
        if (handler == null) {
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        WVJBResponseCallback<Object> answer = null;
        if (callbackId != null) {
            answer = result -> {
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", JSONObject.wrap(result));
                } catch (JSONException e) {
                    return;
                }
                sendToPage(response);
            };
        }
        handler.handle(valueOf(message.opt("data")), answer);
    }

    private static Object valueOf(Object json) {
        return json == JSONObject.NULL ? null : json;
    }

    /**
     * What the page calls. The WebView calls it on its own thread; handlers run on the main thread.
     */
    public class NativeBridge {
        @JavascriptInterface
        public void send(final String message) {
            mainHandler.post(() -> dispatch(message));
        }
    }
}
