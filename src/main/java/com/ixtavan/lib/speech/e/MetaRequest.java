/*
 * Top-level request body that Gson serializes with the meta object, app id, platform, version,
 * enable_save_audio and extra side by side. MetaRequestBuilder sets each of these fields, using
 * fixed strings for platform and version and taking the rest from its own inputs and EvalConfig.
 */
package com.ixtavan.lib.speech.e;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class MetaRequest {
    @SerializedName("meta")
    private Meta meta;
    @SerializedName("extra")
    private Map<String, String> extra;
    /**
     * Filled from EvalConfig.getEnableSaveAudio in MetaRequestBuilder.build.
     */
    @SerializedName("enable_save_audio")
    private boolean enableSaveAudio;
    @SerializedName("app_id")
    private String appId;
    @SerializedName("version")
    private String version;
    @SerializedName("platform")
    private String platform;

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    /**
     * Lets callers reach the nested Meta, for example to read the request id set during build.
     */
    public Meta getMeta() {
        return meta;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    public void setEnableSaveAudio(boolean enableSaveAudio) {
        this.enableSaveAudio = enableSaveAudio;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        return "MetaRequest{" +
                "meta=" + meta +
                ", extra=" + extra +
                ", enableSaveAudio=" + enableSaveAudio +
                ", appId='" + appId + '\'' +
                ", version='" + version + '\'' +
                ", platform='" + platform + '\'' +
                '}';
    }
}
