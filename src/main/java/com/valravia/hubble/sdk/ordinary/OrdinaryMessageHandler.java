/*
 * Adapts the generic MessageHandler to ordinary Message objects, where the transformed type is the
 * same as the input type, so no conversion happens. Each storage operation is delegated to the
 * DBManager singleton, and the hooks for idx, id, event id, trace and display text read straight
 * from the Message.
 */
package com.valravia.hubble.sdk.ordinary;

import com.valravia.hubble.sdk.MessageHandler;
import com.valravia.hubble.sdk.mananger.DBManager;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.utils.MessageSpHelper;

import java.util.List;

public class OrdinaryMessageHandler extends MessageHandler<Message, Message> {
    private static final String TAG = OrdinaryMessageHandler.class.getSimpleName();

    public OrdinaryMessageHandler(MessageSpHelper messageSpHelper) {
        super(messageSpHelper);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public Message transformMessage(final Message message) {
        return message;
    }

    @Override
    protected String getMessageIdx(final Message message) {
        // The index is turned into its decimal text, so an idx of 42 becomes the string 42.
        return String.valueOf(message.getMIdx());
    }

    @Override
    protected Long getMessageId(Message message) {
        return message.getId();
    }

    @Override
    protected String getMessageEventId(final Message message) {
        return message.getEventId();
    }

    @Override
    protected long insertMessage2DB(Message messageTransform) throws Exception {
        return DBManager.getInstance().insertMessage(messageTransform);
    }

    @Override
    protected void deleteMessageInDB(final Message message) throws Exception {
        DBManager.getInstance().deleteMessage(message);
    }

    @Override
    protected void deleteMessagesInDB(final List<Message> messages) throws Exception {
        DBManager.getInstance().deleteMessages(messages);
    }

    @Override
    protected void deleteMessageByIds(final List<Long> ids) throws Exception {
        DBManager.getInstance().deleteMessageByIds(ids);
    }

    @Override
    protected List<Message> loadAllMessageFromDB() throws Exception {
        return DBManager.getInstance().loadAllMessage();
    }

    @Override
    public void addMessageTrace(final Message message, final String trace) {
        // A null message is ignored instead of failing, so callers may add a trace without
        // checking for null first.
        if (message != null)
            message.addTrace(trace);
    }

    @Override
    public String getMessageSimpleString(final Message message) {
        // Returns the literal text null for a null message, so callers that log the result never
        // receive a null string.
        if (message != null)
            return message.simpleString();
        return "null";
    }

    @Override
    public void recycle() {

    }
}
