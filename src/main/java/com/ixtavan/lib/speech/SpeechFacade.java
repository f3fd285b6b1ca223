/*
 * Process-wide setup for the library: init stores the application context and app id that
 * createEvaluator needs, so init must run first. The logger and debug switches are static and
 * affect every evaluator.
 */
package com.ixtavan.lib.speech;

import android.content.Context;

import com.ixtavan.lib.log.LogDelegate;
import com.ixtavan.lib.log.Logger;
import com.ixtavan.lib.speech.config.SpeechConfig;
import com.ixtavan.lib.speech.d.EvalConfig;
import com.ixtavan.lib.speech.request.SpeechWebSocketClient;

public class SpeechFacade {
    private static Context appContext;
    private static String appId;

    public static void init(Context context, String appId){
        // Keeps the application context rather than the one passed in, so the stored reference is
        // not tied to an activity.
        SpeechFacade.appContext = context.getApplicationContext();
        SpeechFacade.appId = appId;
    }

    public static SpeechEvaluator createEvaluator(EvalConfig params){
        // Throws IllegalStateException until init has run.
        if(appContext == null || appId == null){
            throw new IllegalStateException("must init first");
        }
        return new SpeechEvaluator(appContext, appId, params);
    }

    public static void setLogger(LogDelegate logger) {
        Logger.setDelegate(logger);
    }

    public static void setDebugMode(boolean debug) {
        // Debug mode switches both the socket client and SpeechConfig to their test server
        // together.
        SpeechWebSocketClient.useTestServer(debug);
        SpeechConfig.setTestMode(debug);
    }
}
