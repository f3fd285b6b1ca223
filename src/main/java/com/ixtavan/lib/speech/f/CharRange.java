/*
 * Begin and end character positions that Gson reads from char_range; with no getters, only
 * toString exposes them.
 */
package com.ixtavan.lib.speech.f;

import com.google.gson.annotations.SerializedName;

public class CharRange {
    @SerializedName("end")
    private int end;
    @SerializedName("begin")
    private int begin;

    @Override
    public String toString() {
        return
                "CharRange{" +
                        "end = '" + end + '\'' +
                        ",begin = '" + begin + '\'' +
                        "}";
    }
}
