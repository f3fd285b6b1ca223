/*
 * One author entry of a poem result, read by Gson from the author_infos list; getBaseInfo gives
 * its text, score and ranges, while syllable_infos is kept as untyped objects with no getter.
 */
package com.ixtavan.lib.speech.f;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AuthorInfosItem {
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
                "AuthorInfosItem{" +
                        "syllable_infos = '" + syllableInfos + '\'' +
                        ",base_info = '" + baseInfo + '\'' +
                        "}";
    }
}
