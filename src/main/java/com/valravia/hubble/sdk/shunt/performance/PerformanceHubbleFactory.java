/*
 * Assembles the HubbleClient for performance messages. It wires in PApiService for upload, a
 * PMessageHandler built on MessageSpHelper.createPerformanceSp, the config from
 * Strategy.getDfeConfig() and the client name "Performance".
 */
package com.valravia.hubble.sdk.shunt.performance;

import android.content.Context;

import com.valravia.hubble.sdk.HubbleClient;
import com.valravia.hubble.sdk.Strategy;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.utils.MessageSpHelper;

public class PerformanceHubbleFactory {

    private static PMessageHandler pMessageHandler;

    public static HubbleClient<PerformanceMsg, Message> getPerformanceClient(Context context) {
        // Each call replaces the stored handler. getMessageHandler therefore returns the handler
        // of the most recently built client, and null before the first call.
        pMessageHandler = new PMessageHandler(MessageSpHelper.createPerformanceSp(context));
        HubbleClient<PerformanceMsg, Message> client = new HubbleClient.Builder<PerformanceMsg, Message>()
                .api(new PApiService())
                .setMessageHandler(pMessageHandler)
                .config(Strategy.getDfeConfig())
                .name("Performance")
                .build();
        return client;
    }

    public static PMessageHandler getMessageHandler(){
        return pMessageHandler;
    }
}
