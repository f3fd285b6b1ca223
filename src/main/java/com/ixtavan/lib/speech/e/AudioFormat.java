/*
 * Describes the audio sent for evaluation; Gson serializes it under the snake_case keys in its
 * annotations. MetaRequestBuilder sets type, music_mixed and need_demixed_audio from EvalConfig,
 * while sampling rate, bytes per sample and channel count keep their initial 16000, 2 and 1
 * because no setter exists for them.
 */
package com.ixtavan.lib.speech.e;

import com.google.gson.annotations.SerializedName;

// 音频信息，请求服务端工具需要
public class AudioFormat {
    @SerializedName("need_demixed_audio")
    private boolean needDemixedAudio = false;
    @SerializedName("music_mixed")
    private boolean musicMixed = false;

    @SerializedName("sampling_rate")
    private int samplingRate = 16000;
    @SerializedName("byte_per_sample")
    private int bytePerSample = 2;
    @SerializedName("channel")
    private int channel = 1;
    @SerializedName("type")
    private int type = 5;

    /**
     * Replaces the initial 5 with EvalConfig's type, which ConfigValidator limits to two
     * constants.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "AudioFormat{" +
                "need_demixed_audio=" + needDemixedAudio +
                "music_mixed=" + musicMixed +
                ", samplingRate=" + samplingRate +
                ", bytePerSample=" + bytePerSample +
                ", channel=" + channel +
                ", type=" + type +
                "}";
    }

    public void setMusicMixed(boolean musicMixed) {
        this.musicMixed = musicMixed;
    }

    public void setNeedDemixedAudio(boolean needDemixedAudio) {
        this.needDemixedAudio = needDemixedAudio;
    }
}
