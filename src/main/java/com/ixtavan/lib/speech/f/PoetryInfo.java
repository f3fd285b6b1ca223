/*
 * Poem breakdown Gson reads from ContentInfo, split into three lists for title, dynasty and
 * author, each item holding its own BaseInfo. Any list is null when its key is missing from the
 * JSON, so callers of getTitleInfos and its two siblings need a null check.
 */
package com.ixtavan.lib.speech.f;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PoetryInfo {
    @SerializedName("title_infos")
    private List<TitleInfosItem> titleInfos;
    @SerializedName("dynasty_infos")
    private List<DynastyInfosItem> dynastyInfos;
    @SerializedName("author_infos")
    private List<AuthorInfosItem> authorInfos;

    public List<TitleInfosItem> getTitleInfos() {
        return titleInfos;
    }

    public List<DynastyInfosItem> getDynastyInfos() {
        return dynastyInfos;
    }

    public List<AuthorInfosItem> getAuthorInfos() {
        return authorInfos;
    }

    @Override
    public String toString() {
        return
                "PoetryInfo{" +
                        "title_infos = '" + titleInfos + '\'' +
                        ",dynasty_infos = '" + dynastyInfos + '\'' +
                        ",author_infos = '" + authorInfos + '\'' +
                        "}";
    }
}
