/*
 * Adapts the generic MessageHandler to PerformanceMsg. Every storage hook delegates to the
 * matching performance method of the DBManager singleton, and the key accessors expose the
 * message's id, idx and event id. transformMessage turns each incoming Message into a
 * PerformanceMsgWrapper by copying its fields, so the handler stores and traces performance-shaped
 * objects. The trace and log-string helpers accept null messages instead of throwing.
 */
package com.valravia.hubble.sdk.shunt.performance;

import com.valravia.hubble.sdk.MessageHandler;
import com.valravia.hubble.sdk.mananger.DBManager;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.utils.MessageSpHelper;

import java.util.List;

/**
 * performance的消息处理
 */
public class PMessageHandler extends MessageHandler<PerformanceMsg, Message> {

    private static final String TAG = PMessageHandler.class.getSimpleName();

    public PMessageHandler(MessageSpHelper messageSpHelper) {
        super(messageSpHelper);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected String getMessageIdx(PerformanceMsg message) {
        // idx is a primitive long, so it is rendered as decimal text; a message whose idx was
        // never set gives "0".
        return String.valueOf(message.getIdx());
    }

    @Override
    protected Long getMessageId(PerformanceMsg message) {
        // Can return null, since id is a boxed Long and PerformanceMsgWrapper never sets it.
        return message.getId();
    }

    @Override
    protected String getMessageEventId(PerformanceMsg message) {
        return message.getEventId();
    }

    @Override
    protected long insertMessage2DB(PerformanceMsg performanceMsg) throws Exception {
        return DBManager.getInstance().insertPerformanceMessage(performanceMsg);
    }

    @Override
    protected void deleteMessageInDB(PerformanceMsg messageBySql) throws Exception {
        DBManager.getInstance().deletePerformanceMessage(messageBySql);
    }

    @Override
    protected void deleteMessagesInDB(List<PerformanceMsg> messageBySql) throws Exception {
        DBManager.getInstance().deletePerformanceMessage(messageBySql);
    }

    @Override
    protected void deleteMessageByIds(List<Long> ids) throws Exception {
        DBManager.getInstance().deletePerformanceMessageByIds(ids);
    }

    @Override
    protected List<PerformanceMsg> loadAllMessageFromDB() throws Exception {
        return DBManager.getInstance().loadAllPerformanceMessage();
    }

    @Override
    public PerformanceMsg transformMessage(Message message) {
        return new PerformanceMsgWrapper(message);
    }

    @Override
    public void recycle() {

    }

    @Override
    public void addMessageTrace(PerformanceMsg message, String trace) {
        if (message != null) {
            message.addTrace(trace);
        }
    }

    @Override
    public String getMessageSimpleString(PerformanceMsg message) {
        // A null message yields the four-character text "null", never a null reference, so the
        // result can always go into a log line.
        if (null != message) {
            return message.simpleString();
        } else {
            return "null";
        }
    }
}
