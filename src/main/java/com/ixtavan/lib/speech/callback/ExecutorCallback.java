/*
 * Decorator that re-dispatches every SpeechCallback call onto a given executor. EvalEngine passes
 * a main-thread executor, so callers' callbacks run on the main thread whichever thread raised the
 * event. Arguments are captured and passed on as they are, so the delegate receives the same
 * result and byte array objects, only later.
 */
package com.ixtavan.lib.speech.callback;

import com.ixtavan.lib.speech.SpeechException;
import com.ixtavan.lib.speech.f.EvaluatorResult;

import java.util.concurrent.Executor;

public class ExecutorCallback implements SpeechCallback {
    private SpeechCallback delegate;
    private Executor executor;

    public ExecutorCallback(SpeechCallback delegate, Executor executor) {
        this.delegate = delegate;
        this.executor = executor;
    }

    @Override
    public void onBeginOfSpeech(final String requestId) {
        // Returns as soon as the task is queued; the delegate runs afterwards, possibly after
        // clearState has dropped the engine's reference to this wrapper.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.onBeginOfSpeech(requestId);
            }
        });
    }

    @Override
    public void onVolumeChanged(final int volume, final byte[] stream) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.onVolumeChanged(volume, stream);
            }
        });
    }

    @Override
    public void onEndOfSpeech() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.onEndOfSpeech();
            }
        });
    }

    @Override
    public void onResult(final EvaluatorResult result, final boolean isLast) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.onResult(result, isLast);
            }
        });
    }

    @Override
    public void onError(final SpeechException exception) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.onError(exception);
            }
        });
    }
}
