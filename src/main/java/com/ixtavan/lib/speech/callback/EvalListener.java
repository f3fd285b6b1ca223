/*
 * Callbacks through which WebSocketResultListener hands parsed server results, errors and the end
 * of an evaluation to EvalEngine.
 */
package com.ixtavan.lib.speech.callback;

import com.ixtavan.lib.speech.SpeechException;
import com.ixtavan.lib.speech.f.EvaluatorResult;

public interface EvalListener {
    void onEvalResult(EvaluatorResult result, boolean lastResponse);

    void onEvalError(SpeechException exception);

    void onEvalEnd();
}
