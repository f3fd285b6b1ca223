/*
 * Assembles a new HubbleClient for ordinary events on each call, pairing the upload service with a
 * message handler over the ordinary MessageSpHelper, the config from Strategy.getDfeConfig and the
 * name Ordinary.
 */
package com.valravia.hubble.sdk.ordinary;

import android.content.Context;

import com.valravia.hubble.sdk.HubbleClient;
import com.valravia.hubble.sdk.Strategy;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.utils.MessageSpHelper;

public class OrdinaryHubbleFactory {
    public static HubbleClient<Message, Message> getOrdinaryHubbleClient(Context context) {
        return new HubbleClient.Builder<Message, Message>()
                .api(new OrdinaryApiService())
                .setMessageHandler(new OrdinaryMessageHandler(MessageSpHelper.createOrdinarySp(context)))
                .config(Strategy.getDfeConfig())
                .name("Ordinary")
                .build();
    }
}
