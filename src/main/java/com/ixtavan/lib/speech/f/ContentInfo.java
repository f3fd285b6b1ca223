/*
 * Wrapper Gson fills from the result's ContentInfo object; its one key, PoetryInfo, is capitalized
 * and must match the JSON exactly.
 */
package com.ixtavan.lib.speech.f;

import com.google.gson.annotations.SerializedName;

public class ContentInfo {
    @SerializedName("PoetryInfo")
    private PoetryInfo poetryInfo;

    public PoetryInfo getPoetryInfo() {
        return poetryInfo;
    }

    @Override
    public String toString() {
        return
                "ContentInfo{" +
                        "poetryInfo = '" + poetryInfo + '\'' +
                        "}";
    }
}
