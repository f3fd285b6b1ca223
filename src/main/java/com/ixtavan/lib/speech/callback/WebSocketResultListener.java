/*
 * Turns websocket traffic into EvalListener calls. Each text message is parsed as JSON into an
 * EvaluatorResponse and mapped to a result, an end or an error, while close and failure events are
 * mapped by whether any message has already arrived.
 */
package com.ixtavan.lib.speech.callback;

import com.ixtavan.lib.log.Logger;
import com.ixtavan.lib.speech.SpeechErrors;
import com.ixtavan.lib.speech.f.EvaluatorResponse;
import com.ixtavan.lib.speech.f.EvaluatorResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.EOFException;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketResultListener extends WebSocketListener {

    private final EvalListener callback;
    /**
     * Set on the first message; after that, a close is not reported as an end and an EOF failure
     * is ignored.
     */
    private boolean receivedMessage = false;
    private Gson gson = new Gson();

    public WebSocketResultListener(EvalListener listener) {
        this.callback = listener;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        if (callback == null) {
            return;
        }

        receivedMessage = true;

        try {
            EvaluatorResponse response = gson.fromJson(text, EvaluatorResponse.class);
            // A nonzero server code becomes the error code. A zero code with data yields a result,
            // followed by onEvalEnd when the data marks itself as last; a zero code with no data
            // becomes error 3004.
            if (response.getCode() != 0) {
                callback.onEvalError(SpeechErrors.createFromCode(response.getCode()));
            } else {
                EvaluatorResult result = response.getData();
                if (result != null) {
                    callback.onEvalResult(result, result.getLastResponse());
                    if (result.getLastResponse()) {
                        callback.onEvalEnd();
                    }
                } else {
                    callback.onEvalError(SpeechErrors.createFromCode(3004));
                }
            }
        } catch (JsonSyntaxException ex) {
            Logger.error(ex);
            // Malformed JSON is reported as error 3003 with the parse exception as its cause.
            callback.onEvalError(SpeechErrors.create(3003, ex));
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        // A close with no message received still ends the session; once a message has arrived, the
        // end comes from the last result instead.
        if(!receivedMessage) {
            if (callback != null) {
                callback.onEvalEnd();
            }
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // An EOFException after results have arrived is ignored; any other failure, or any failure
        // before the first message, becomes error 3002 with its cause.
        if (receivedMessage && t instanceof EOFException) {
            // 已收到结果，不作处理
        } else {
            if (callback != null) {
                callback.onEvalError(SpeechErrors.create(3002, t));
            }
        }
    }
}
