/*
 * Common scoring record that Gson fills for a whole result, a word, or a poem title, dynasty or
 * author entry. It pairs the evaluated text with its pronunciation score and two ranges, one over
 * characters and one over frames. Text, score and frame range have getters, while the character
 * range shows only through toString.
 */
package com.ixtavan.lib.speech.f;

import com.google.gson.annotations.SerializedName;

public class BaseInfo {
    @SerializedName("char_range")
    private CharRange charRange;
    @SerializedName("text_content")
    private String textContent;
    @SerializedName("pronunciation_score")
    private int pronunciationScore;
    @SerializedName("frame_range")
    private FrameRange frameRange;

    public String getTextContent() {
        return textContent;
    }

    public int getPronunciationScore() {
        return pronunciationScore;
    }

    public FrameRange getFrameRange() {
        return frameRange;
    }

    @Override
    public String toString() {
        return
                "BaseInfo{" +
                        "char_range = '" + charRange + '\'' +
                        ",text_content = '" + textContent + '\'' +
                        ",pronunciation_score = '" + pronunciationScore + '\'' +
                        ",frame_range = '" + frameRange + '\'' +
                        "}";
    }
}
