/*
 * Begin and end frame indices that Gson reads from a BaseInfo's frame_range, each exposed through
 * a getter, unlike CharRange.
 */
package com.ixtavan.lib.speech.f;

import com.google.gson.annotations.SerializedName;

public class FrameRange {
    @SerializedName("end")
    private int end;
    @SerializedName("begin")
    private int begin;

    public int getEnd() {
        return end;
    }

    public int getBegin() {
        return begin;
    }

    @Override
    public String toString() {
        return
                "FrameRange{" +
                        "end = '" + end + '\'' +
                        ",begin = '" + begin + '\'' +
                        "}";
    }
}
