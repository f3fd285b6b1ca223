/*
 * Public entry point for one evaluator: each instance owns an EvalEngine and forwards start, stop,
 * cancel, pause and resume to it. Starting is refused with code 1000 while an evaluation is
 * running; otherwise the engine's result code is returned, with 0 meaning started. Stopping waits
 * for the server's result, whereas cancelling ends the session at once.
 */
package com.ixtavan.lib.speech;

import android.content.Context;

import com.ixtavan.lib.log.Logger;
import com.ixtavan.lib.speech.callback.SpeechCallback;
import com.ixtavan.lib.speech.d.EvalConfig;

import java.util.Map;

public class SpeechEvaluator {

    private EvalEngine engine;

    /* package */SpeechEvaluator(Context context, String appId, EvalConfig params) {
        engine = new EvalEngine(context, appId, params);
    }

    /**
     * Same as evaluateWithOptions with no lexicon type and no lexicon; timeout is the number of
     * seconds before recording stops automatically.
     */
    public int evaluate(String spokenText, double timeout, SpeechCallback listener) {
        return evaluateWithOptions(spokenText, null, null, timeout, listener);
    }

    public int evaluateWithOptions(String spokenText, Integer lexiconType, Map<String, String> lexicon, double timeout, SpeechCallback listener) {
        if (engine.isEvaluating()) {
            Logger.warn("EVAL_IN_PROGRESS");
            return 1000;
        }

        return engine.startEvaluating(spokenText, lexiconType, lexicon, timeout, listener);
    }

    public boolean isEvaluating() {
        return engine.isEvaluating();
    }

    /**
     * Alias of cancel.
     */
    public void cancelEvaluation() {
        cancel();
    }

    public void pauseRecording() {
        engine.pauseRecording();
    }

    public void resumeRecording() {
        engine.resumeRecording();
    }

    /**
     * 结束评测
     * <p>
     * 如果评测正在进行，结束录音，等待处理结果；
     * 如果评测未开始，则不起任何作用。
     */
    public void stopEvaluating() {
        Logger.debug("SpeechEvaluator stopEvaluating: ");
        engine.stopEvaluating();
    }

    /**
     * 取消评测
     * <p>
     * 如果评测正在进行，结束录音，断开连接，成功失败状况均不回调；
     * 如果评测未开始，则不起任何作用。
     */
    public void cancel() {
        Logger.debug("SpeechEvaluator cancel: ");
        engine.cancelEvaluating();
    }
}
