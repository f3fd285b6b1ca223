/*
 * One title entry of a poem result, read by Gson from the title_infos list; getBaseInfo gives its
 * text, score and ranges, while syllable_infos stays untyped with no getter.
 */
package com.ixtavan.lib.speech.f;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TitleInfosItem {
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
                "TitleInfosItem{" +
                        "syllable_infos = '" + syllableInfos + '\'' +
                        ",base_info = '" + baseInfo + '\'' +
                        "}";
    }
}
