/*
 * Runs one speech evaluation at a time. It opens a websocket, sends a JSON request built from the
 * config, records audio to a file while streaming each chunk over the socket, and relays server
 * results to the caller's callback on the main thread. It receives audio as a RecorderListener and
 * parsed server messages from WebSocketResultListener as an EvalListener. Its fields are touched
 * by caller, recorder, socket and main-thread handler code. clearState closes the socket, drops
 * the callback and cancels pending timers, and it is the only code that clears the evaluating
 * flag. A session begins with startEvaluating; stopEvaluating waits for the final result, while
 * cancelEvaluating ends the session at once.
 */
package com.ixtavan.lib.speech;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.PermissionChecker;
import androidx.core.content.ContextCompat;

import com.ixtavan.lib.audiorecorder.Mp3Recorder;
import com.ixtavan.lib.audiorecorder.RecException;
import com.ixtavan.lib.audiorecorder.Recorder;
import com.ixtavan.lib.audiorecorder.RecorderListener;
import com.ixtavan.lib.audiorecorder.WavRecorder;
import com.ixtavan.lib.log.Logger;
import com.ixtavan.lib.speech.callback.EvalListener;
import com.ixtavan.lib.speech.callback.ExecutorCallback;
import com.ixtavan.lib.speech.callback.SpeechCallback;
import com.ixtavan.lib.speech.callback.WebSocketResultListener;
import com.ixtavan.lib.speech.executor.MainThreadExecutor;
import com.ixtavan.lib.speech.e.MetaRequest;
import com.ixtavan.lib.speech.e.MetaRequestBuilder;
import com.ixtavan.lib.speech.d.ConfigValidator;
import com.ixtavan.lib.speech.d.EvalConfig;
import com.ixtavan.lib.speech.request.AudioDataRequest;
import com.ixtavan.lib.speech.request.SpeechWebSocketClient;
import com.ixtavan.lib.speech.request.TextRequest;
import com.ixtavan.lib.speech.f.EvaluatorResult;
import com.google.gson.Gson;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class EvalEngine implements RecorderListener, EvalListener {
    private final Gson gson = new Gson();
    /**
     * True from just before recording starts until clearState runs; SpeechEvaluator reads it to
     * refuse a second evaluation.
     */
    private AtomicBoolean evaluating = new AtomicBoolean(false);
    private Context context;
    private String appId;
    private EvalConfig params;
    private SpeechCallback listener;
    private SpeechWebSocketClient socket;
    private Recorder recorder;
    /**
     * Last volume passed to onVolumeChanged; it starts at 0, so a first reading of 0 is not
     * reported.
     */
    private int lastVolume;
    /**
     * Runs the stop and timeout timers on the main thread; removeCallbacksAndMessages(null) on
     * this handler cancels both.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ConfigValidator validator = new ConfigValidator();

    /* package */ EvalEngine(Context context, String appId, EvalConfig params) {
        this.context = context;
        this.appId = appId;
        this.params = params;
    }

    /* package */ void pauseRecording() {
        if (null != recorder) {
            recorder.pause();
        }
    }

    /* package */ void resumeRecording() {
        if (null != recorder) {
            recorder.resume();
        }
    }

    /**
     * Closes any socket left from an earlier session before opening a new one; the new socket's
     * listener feeds server messages back into this engine's EvalListener methods.
     */
    private void connect() {
        Logger.debug("startConnect");
        if (null != socket) {
            socket.close();
        }

        socket = new SpeechWebSocketClient(appId, new WebSocketResultListener(this));

        // Only a positive threshold is passed as the connect timeout; zero or below leaves the
        // client's own setting.
        double threshold = params.getThreshold();
        if (threshold > 0) {
            socket.setConnectTimeout(threshold);
        }
        socket.connect();
    }

    private boolean hasRecordPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * Posts an automatic stopEvaluating after the caller's limit in seconds. Values of zero or
     * below, or over 300, become 300, so 0 gives a 300000 ms delay and 45 gives 45000 ms.
     */
    private void scheduleStop(double timeout) {
        if (timeout <= 0 || timeout > 300) {
            timeout = 300;
        }

        final double finalTimeout = timeout;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.debug("stopAfter " + finalTimeout);
                stopEvaluating();
            }
        };
        handler.postDelayed(runnable, (long) (timeout * 1000));
    }

    /**
     * Called once recording is stopped. It replaces the pending stop timer with an error timer, so
     * if no final result or error ends the session within speed seconds (3 when speed is not
     * positive), error 3002 goes through onEvalError and the session is cancelled; a speed of 1.5
     * gives 1500 ms.
     */
    private void scheduleTimeout() {
        handler.removeCallbacksAndMessages(null);

        double speed = params.getSpeed();
        if (speed <= 0) {
            speed = 3.0;
        }
        final long timeout = (long) (speed * 1000);

        // 设置 deadline 给 socket 使用。
        if (socket != null) {
            socket.setRetryDeadline(System.currentTimeMillis() + timeout);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                onEvalError(SpeechErrors.createFromCode(3002));
                Logger.debug("postErrorAfter " + timeout);
            }
        };
        handler.postDelayed(runnable, timeout);
    }

    /* package */ synchronized int startEvaluating(String spokenText, Integer lexiconType, Map<String, String> lexicon, double timeout, SpeechCallback listener) {

        // Returns 0 when started, 2001 without record permission, the validator's nonzero code for
        // a bad config, or 2003 if recording fails to start; both checks run before connect, so a
        // refused call opens no socket.
        if(!hasRecordPermission()){
            Logger.warn("RECORD_PERMISSION_NOT_GRANTED");
            return 2001;
        }

        // 请求参数设置检查
        int validateConfigResult = validator.validate(params);
        if (validateConfigResult != 0) {
            Logger.warn("startEvaluating: validate result = " + validateConfigResult + " return ");
            return validateConfigResult;
        }

        // The socket is opened and the request queued before recording starts, so the request goes
        // ahead of the first audio chunk on the same socket.
        connect();

        String requestId = sendRequest(spokenText, lexiconType, lexicon);

        // The caller's callback is wrapped so that every notification is posted to the main
        // thread; it is set before recording so that audio callbacks can reach it.
        this.listener = new ExecutorCallback(listener, new MainThreadExecutor());
        this.evaluating.set(true);

        scheduleStop(timeout);

        try {
            startRecording(requestId);
        } catch (Throwable throwable) {
            Logger.error(throwable);
            // clearState undoes the socket, the stop timer and the evaluating flag set above, so a
            // failed start leaves the engine idle.
            clearState();
            return 2003;
        }

        return 0;
    }

    private void startRecording(String requestId) throws RecException {
        Logger.debug("onBeginOfEval: requestId=" + requestId);

        // Each callback reads the listener field once into a local, because clearState may set the
        // field to null between the check and the call.
        final SpeechCallback listener = this.listener;

        int recordType = params.getType();
        boolean recordLongPause = params.getDetectLongPause();

        // An MP3 config type picks Mp3Recorder and any other type picks WavRecorder; the
        // recorder's file type becomes the suffix of the default output file.
        if(recordType == AudioType.MP3) {
            recorder = new Mp3Recorder();
        } else {
            recorder = new WavRecorder();
        }

        final File outputFile = getOutputFile(recorder.getFileType());

        recorder.start(outputFile, recordLongPause, this);

        if (listener != null) {
            listener.onBeginOfSpeech(requestId);
        }
    }

    @Override
    public void onEvalResult(EvaluatorResult result, boolean lastResponse) {
        Logger.debug("onResultOfEval");
        final SpeechCallback listener = this.listener;

        if (listener != null) {
            listener.onResult(result, result.getLastResponse());
        }
    }

    @Override
    public void onEvalError(SpeechException exception) {
        Logger.debug("onErrorOfEval");
        Logger.error(exception);

        final SpeechCallback listener = this.listener;

        if (listener != null) {
            listener.onError(exception);
        }

        // The error is handed to the callback first, because cancelEvaluating sets the listener to
        // null through clearState.
        cancelEvaluating();
    }

    @Override
    public void onEvalEnd() {
        Logger.debug("onEndOfEval");
        // A final result, or a socket close with no message, ends the session: the recorder is
        // stopped with the cancel flag and state is cleared.
        cancelEvaluating();
    }

    @Override
    public void onRecordError(Throwable throwable) {
        Logger.debug("onRecordError: ");
        Logger.error(throwable);

        final SpeechCallback listener = this.listener;

        // 录音发生阶错误，直接返回错误
        if (listener != null) {
            listener.onError(SpeechErrors.createFromThrowable(throwable));
        }

        // Recording failures skip recorder.stop and go straight to clearState.
        clearState();
    }

    @Override
    public void onRecordProgress(byte[] data, int dataLength, int volume) {
        // Copies only the dataLength valid bytes into a fresh array, for example 320 filled bytes
        // of a larger buffer; that same array is both streamed and passed to the callback.
        byte[] actuallyData = new byte[dataLength];
        System.arraycopy(data, 0, actuallyData, 0, dataLength);
        sendAudio(actuallyData);

        final SpeechCallback listener = this.listener;

        // Volume is reported only when it differs from the last reported value and is not -1.
        if (listener != null && lastVolume != volume && volume != -1) {
            listener.onVolumeChanged(volume, actuallyData);
            lastVolume = volume;
        }
    }

    @Override
    public void onRecordEnd(boolean cancel) {
        Logger.debug("onRecordEnd");

        // A cancelled stop sends nothing; a normal stop sends the stop action after the audio
        // already streamed.
        if (socket != null && !cancel) {
            socket.send(new TextRequest("{\"action\": \"stop\"}"));
        }

        final SpeechCallback listener = this.listener;

        if (listener != null) {
            listener.onEndOfSpeech();
        }
    }

    synchronized boolean isEvaluating() {
        return evaluating.get();
    }

    /**
     * With a recorder, stops it normally and starts the result timeout; without one there is
     * nothing to wait for, so state is just cleared.
     */
    synchronized void stopEvaluating() {
        Logger.debug("stop: ");
        if (recorder != null) {
            recorder.stop(false);
            scheduleTimeout();
        } else {
            clearState();
        }
    }

    /**
     * Removing handler callbacks here keeps a stale stop or timeout timer from firing into a later
     * session.
     */
    private void clearState() {
        Logger.debug("clearState");
        handler.removeCallbacksAndMessages(null);

        if (socket != null) {
            socket.close();
        }
        listener = null;
        evaluating.set(false);
    }

    /**
     * Stops the recorder with the cancel flag set, for which onRecordEnd sends no stop action,
     * then clears state.
     */
    synchronized void cancelEvaluating() {
        Logger.debug("cancelEval");
        if (recorder != null) {
            recorder.stop(true);
        }
        clearState();
    }

    private File getOutputFile(String suffix) {
        // 获取用于保存录音结果的 sf。如果用户指定了相应 sf，那么直接使用这个 sf；
        // 否则，在默认路径下生成 相应后缀的 sf。
        final String outputFilePath = params.getReferenceText();
        if (outputFilePath != null && outputFilePath.length() > 0) {
            return new File(outputFilePath);
        }
        File file;
        if (context.getExternalCacheDir() != null) {
            file = new File(context.getExternalCacheDir(), "speech_eval" + suffix);
        } else {
            file = new File(context.getCacheDir(), "speech_eval" + suffix);
        }
        Logger.debug("file path = " + file.getAbsolutePath());
        return file;
    }

    /**
     * Returns the request id from the built request's meta; startRecording passes it to
     * onBeginOfSpeech.
     */
    private String sendRequest(String spokenText, Integer lexiconType, Map<String, String> lexicon) {
        MetaRequest request = buildRequest(spokenText, lexiconType, lexicon);
        sendJson(request);
        return request.getMeta().getRequestId();
    }

    private MetaRequest buildRequest(String spokenText, Integer lexiconType, Map<String, String> lexicon) {
        return new MetaRequestBuilder()
                .setAppId(appId)
                .setSpokenText(spokenText)
                    .setLexiconType(lexiconType)
                    .setLexicon(lexicon)
                .setConfig(params)
                .build();
    }

    private void sendJson(MetaRequest json) {
        String jsonStr = gson.toJson(json);
        // Sending is skipped without error when no socket exists.
        if (socket != null) {
            socket.send(new TextRequest(jsonStr));
        }
    }

    private void sendAudio(byte[] data) {
        if (socket != null) {
            socket.send(new AudioDataRequest(data));
        }
    }
}
