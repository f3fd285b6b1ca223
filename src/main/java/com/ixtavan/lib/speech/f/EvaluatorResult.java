/*
 * Evaluation payload inside EvaluatorResponse.data, filled by Gson from snake_case keys except
 * ContentInfo, which is matched in capitals. Scores arrive as the integers overall, fluency and
 * integrity, with per-word detail in wordInfos and poem detail under contentInfo, each detail item
 * carrying its own BaseInfo. Gson leaves any object or list null when its key is absent, so
 * callers should check getWordInfos, getContentInfo and getBaseInfo before walking them.
 */
package com.ixtavan.lib.speech.f;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EvaluatorResult {
    @SerializedName("url")
    private String url;
    /**
     * byteSize and duration have no getters and appear only in toString.
     */
    @SerializedName("byte_size")
    private long byteSize;
    @SerializedName("duration")
    private long duration;
    @SerializedName("integrity")
    private int integrity;
    /**
     * The key is capitalized, unlike the others; Gson matches it exactly, so a lower-case key in
     * the JSON would leave this null.
     */
    @SerializedName("ContentInfo")
    private ContentInfo contentInfo;
    @SerializedName("overall")
    private int overall;
    @SerializedName("fluency")
    private int fluency;
    @SerializedName("base_info")
    private BaseInfo baseInfo;
    @SerializedName("word_infos")
    private List<WordInfosItem> wordInfos;
    /**
     * The field is named lastResponse but reads the key is_last_response; the annotation, not the
     * field name, sets the mapping.
     */
    @SerializedName("is_last_response")
    private boolean lastResponse;
    @SerializedName("status")
    private int status;
    // 分离的音频文件
    @SerializedName("demixed_audio")
    private String demixedAudio;

    public String getDemixedAudio() {
        return demixedAudio;
    }

    public int getIntegrity() {
        return integrity;
    }

    public ContentInfo getContentInfo() {
        return contentInfo;
    }

    public int getOverall() {
        return overall;
    }

    public int getFluency() {
        return fluency;
    }

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public List<WordInfosItem> getWordInfos() {
        return wordInfos;
    }

    public boolean getLastResponse() {
        return lastResponse;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "EvaluatorResult{" +
                "url='" + url + '\'' +
                ", byteSize=" + byteSize +
                ", duration=" + duration +
                ", integrity=" + integrity +
                ", contentInfo=" + contentInfo +
                ", overall=" + overall +
                ", fluency=" + fluency +
                ", baseInfo=" + baseInfo +
                ", wordInfos=" + wordInfos +
                ", isLastResponse=" + lastResponse +
                ", status=" + status +
                '}';
    }
}
