/*
 * Groups the per-request evaluation parameters that Gson writes as the meta field of a
 * MetaRequest. MetaRequestBuilder creates one Meta per build, attaches new AudioFormat, Content
 * and Options objects, copies target user, lexicon type and lexicon, and sets a request id from
 * IdGenerator. Only requestId has a getter, so code holding the request can read back the id
 * assigned during build.
 */
package com.ixtavan.lib.speech.e;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

//设置测评所需要的参数
public class Meta {
    @SerializedName("options")
    private Options options;  // 设置检测停顿等配置
    @SerializedName("audio_format")
    private AudioFormat audioFormat;  // 设置音频信息，音频采样率等信息
    @SerializedName("request_id")
    private String requestId;  // 一次请求唯一标识
    @SerializedName("content")
    private Content content;  // 设置测评内容
    /**
     * Boxed so it stays null when setLexiconType is never called on MetaRequestBuilder.
     */
    @SerializedName("lexicon_type")
    private Integer lexiconType;
    @SerializedName("lexicon")
    private Map<String, String> lexicon;
    /**
     * Null when EvalConfig received no positive target user.
     */
    @SerializedName("target_user")
    private Integer targetUser;

    public void setOptions(Options options) {
        this.options = options;
    }

    public void setAudioFormat(AudioFormat audioFormat) {
        this.audioFormat = audioFormat;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public void setLexiconType(Integer lexiconType) {
        this.lexiconType = lexiconType;
    }

    public void setLexicon(Map<String, String> lexicon) {
        this.lexicon = lexicon;
    }

    public void setTargetUser(Integer targetUser) {
        this.targetUser = targetUser;
    }

    /**
     * Nested objects print through their own toString methods, so this gives the whole request
     * tree in one string.
     */
    @Override
    public String toString() {
        return "Meta{" +
                "options=" + options +
                ", audioFormat=" + audioFormat +
                ", requestId='" + requestId + '\'' +
                ", content=" + content +
                ", lexiconType=" + lexiconType +
                ", lexicon=" + lexicon +
                ", targetUser=" + targetUser +
                '}';
    }
}
