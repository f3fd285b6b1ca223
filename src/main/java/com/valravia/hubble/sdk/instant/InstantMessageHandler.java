/*
 * Binds the generic message handler to instant messages. Each storage hook the base class calls is
 * forwarded to the matching instant-message method of the DBManager singleton. Incoming Message
 * objects become storable InstantMessage records through InstantMessageWrapper. Beyond what the
 * base class keeps from the MessageSpHelper it is given, the handler holds no state.
 */
package com.valravia.hubble.sdk.instant;

import com.valravia.hubble.sdk.MessageHandler;
import com.valravia.hubble.sdk.mananger.DBManager;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.utils.MessageSpHelper;

import java.util.List;

public class InstantMessageHandler extends MessageHandler<InstantMessage, Message> {

    private static final String TAG = InstantMessageHandler.class.getSimpleName();

    public InstantMessageHandler(MessageSpHelper helper) {
        super(helper);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected String getMessageIdx(InstantMessage message) {
        // The numeric idx is turned into its decimal text for the base class, which keys on a
        // String; idx 42 becomes "42".
        return String.valueOf(message.getIdx());
    }

    @Override
    protected Long getMessageId(InstantMessage message) {
        return message.getId();
    }

    @Override
    protected String getMessageEventId(InstantMessage message) {
        return message.getEventId();
    }

    @Override
    protected long insertMessage2DB(InstantMessage message) throws Exception {
        return DBManager.getInstance().insertInstantMessage(message);
    }

    /**
     * Does nothing, so this handler never closes the database that DBManager shares with the other
     * handlers.
     */
    @Override
    public void recycle() {
    }

    @Override
    protected void deleteMessageInDB(InstantMessage message) throws Exception {
        DBManager.getInstance().deleteInstantMessage(message);
    }

    @Override
    protected void deleteMessagesInDB(List<InstantMessage> messages) throws Exception {
        DBManager.getInstance().deleteInstantMessage(messages);
    }

    @Override
    protected void deleteMessageByIds(List<Long> ids) throws Exception {
        DBManager.getInstance().deleteInstantMessageByIds(ids);
    }

    @Override
    protected List<InstantMessage> loadAllMessageFromDB() throws Exception {
        return DBManager.getInstance().loadAllInstantMessage();
    }

    @Override
    public InstantMessage transformMessage(Message message) {
        // Builds a new record by copying the message's fields through the wrapper constructor.
        return new InstantMessageWrapper(message);
    }

    @Override
    public void addMessageTrace(InstantMessage message, String trace) {
        if (message != null) {
            message.addTrace(trace);
        }
    }

    @Override
    public String getMessageSimpleString(InstantMessage message) {
        if (message != null) {
            return message.simpleString();
        }
        // A null message is reported as the text "null" instead of throwing.
        return "null";
    }
}
