/*
 * Outer envelope Gson parses from the evaluation reply: a numeric code, a message, and the
 * EvaluatorResult payload under data. Only code and data have getters; message shows up only
 * through toString.
 */
package com.ixtavan.lib.speech.f;

import com.google.gson.annotations.SerializedName;

public class EvaluatorResponse {
    @SerializedName("code")
    private int code;
    @SerializedName("data")
    private EvaluatorResult data;
    @SerializedName("message")
    private String message;

    public int getCode() {
        return code;
    }

    public EvaluatorResult getData() {
        return data;
    }

    @Override
    public String toString() {
        return
                "EvaluatorResponse{" +
                        "code = '" + code + '\'' +
                        ",data = '" + data + '\'' +
                        ",message = '" + message + '\'' +
                        "}";
    }
}
