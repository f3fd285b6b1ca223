/*
 * Holds the evaluation behaviour switches that Gson writes as the options object inside meta.
 * MetaRequestBuilder sets reading-completion detection, real-time results and the tolerable
 * silence, and detect_long_pause is written from a field that has no setter here, so it keeps the
 * boolean default false.
 */
package com.ixtavan.lib.speech.e;

import com.google.gson.annotations.SerializedName;

// 评测配置信息
public class Options {

    @SerializedName("detect_reading_completed")
    private boolean detectReadingCompleted;
    /**
     * Boxed so that a limit left unset in EvalConfig stays null rather than turning into 0.0.
     */
    @SerializedName("tolerable_silence_in_second")
    private Double tolerableSilenceInSecond;
    @SerializedName("require_real_time_result")
    private boolean requireRealTimeResult;
    @SerializedName("detect_long_pause")
    private boolean detectLongPause;

    public void setDetectReadingCompleted(boolean detectReadingCompleted) {
        this.detectReadingCompleted = detectReadingCompleted;
    }

    public void setRequireRealTimeResult(boolean requireRealTimeResult) {
        this.requireRealTimeResult = requireRealTimeResult;
    }

    public void setTolerableSilenceInSecond(Double tolerableSilenceInSecond) {
        this.tolerableSilenceInSecond = tolerableSilenceInSecond;
    }

    @Override
    public String toString() {
        return "Options{" +
                "detectReadingCompleted=" + detectReadingCompleted +
                ", tolerableSilenceInSecond=" + tolerableSilenceInSecond +
                ", requireRealTimeResult=" + requireRealTimeResult +
                ", detectLongPause=" + detectLongPause +
                '}';
    }
}
