package com.ixtavan.lib.speech.callback;

import com.ixtavan.lib.speech.SpeechException;
import com.ixtavan.lib.speech.f.EvaluatorResult;

/**
 * Events of one evaluation, delivered on the main thread through the engine. After onError, the
 * engine drops the listener.
 */
public interface SpeechCallback {
    /**
     * 录音开始
     *
     * @param requestId 请求ID
     */
    void onBeginOfSpeech(String requestId);

    /**
     * 音量更新
     *
     * @param volume 音量
     * @param stream 录音数据
     */
    void onVolumeChanged(int volume, byte[] stream);

    /**
     * 录音结束
     */
    void onEndOfSpeech();

    /**
     * 语音解析结果
     *
     * @param result     结果
     * @param isLast     是否是最后一个结果
     */
    void onResult(EvaluatorResult result, boolean isLast);

    /**
     * 语音解析错误
     *
     * @param exception 异常
     */
    void onError(SpeechException exception);
}
