/*
 * Builds the HubbleClient for instant events from three parts: InstantApiService for upload, an
 * InstantMessageHandler over the store from MessageSpHelper.createInstantSp, and a fixed real-time
 * strategy. A new client is built on every call.
 */
package com.valravia.hubble.sdk.instant;

import android.content.Context;

import com.valravia.hubble.sdk.HubbleClient;
import com.valravia.hubble.sdk.Strategy;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.model.ReportMode;
import com.valravia.hubble.sdk.utils.MessageSpHelper;

public class InstantHubbleFactory {
    public static HubbleClient<InstantMessage, Message> getInstantHubbleClient(Context context) {
        // Real-time reporting with retries enabled; the delay count 1, report count 20 and retry
        // count 2 are read by Strategy and HubbleClient.
        Strategy strategy = new Strategy.Builder()
                .setReportMode(ReportMode.realTime)
                .supportRetry(true)
                .setDelayCount(1)
                .setReportCount(20)
                .setRetryTimes(2)
                .build();
        return new HubbleClient.Builder<InstantMessage, Message>()
                .api(new InstantApiService())
                .setMessageHandler(new InstantMessageHandler(MessageSpHelper.createInstantSp(context)))
                .config(strategy)
                .name("Instant")
                .build();
    }
}
