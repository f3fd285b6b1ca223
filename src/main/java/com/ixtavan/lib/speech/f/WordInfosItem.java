/*
 * One word entry from the result's word_infos list, read by Gson; getBaseInfo gives that word's
 * text, pronunciation score and ranges, while syllable_infos stays untyped with no getter.
 */
package com.ixtavan.lib.speech.f;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WordInfosItem {
    @SerializedName("syllable_infos")
    private List<Object> syllableInfos;
    @SerializedName("base_info")
    private BaseInfo baseInfo;

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    @Override
    public String toString() {
        return
                "WordInfosItem{" +
                        "syllable_infos = '" + syllableInfos + '\'' +
                        ",base_info = '" + baseInfo + '\'' +
                        "}";
    }
}
