/*
 * Assembles a MetaRequest from an EvalConfig plus the app id, spoken text and optional lexicon
 * data that the config does not hold. Setters only store their inputs and chain; build creates a
 * new MetaRequest and Meta and fills the nested AudioFormat, Content and Options from the config
 * through three private helpers. setConfig must be called before build, because build calls the
 * config's getters directly; the other inputs may be left unset and then pass through as null.
 */
package com.ixtavan.lib.speech.e;

import com.ixtavan.lib.speech.IdGenerator;
import com.ixtavan.lib.speech.d.EvalConfig;

import java.util.Map;

public class MetaRequestBuilder {

    private String appId;
    private EvalConfig config;
    private String spokenText;
    private Integer lexiconType;
    private Map<String, String> lexicon;

    public MetaRequestBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public MetaRequestBuilder setConfig(EvalConfig config) {
        this.config = config;
        return this;
    }

    public MetaRequestBuilder setSpokenText(String spokenText) {
        this.spokenText = spokenText;
        return this;
    }

    public MetaRequestBuilder setLexiconType(Integer lexiconType) {
        this.lexiconType = lexiconType;
        return this;
    }

    public MetaRequestBuilder setLexicon(Map<String, String> lexicon) {
        this.lexicon = lexicon;
        return this;
    }

    /**
     * Each call creates new objects and calls IdGenerator.generateId once, so one builder can
     * produce several requests, each with its own id call.
     */
    public MetaRequest build() {
        MetaRequest metaRequest = new MetaRequest();
        // Platform and version are fixed here, not taken from the config.
        metaRequest.setPlatform("Android");
        metaRequest.setVersion("0.3.7-example");
        metaRequest.setAppId(appId);
        metaRequest.setEnableSaveAudio(config.getEnableSaveAudio());
        metaRequest.setExtra(config.getExtra());

        Meta meta = new Meta();
        meta.setAudioFormat(buildAudioFormat(config));
        meta.setContent(buildContent(config, spokenText));
        meta.setOptions(buildOptions(config));
        meta.setTargetUser(config.getTargetUser());
        meta.setLexiconType(lexiconType);
        meta.setLexicon(lexicon);
        meta.setRequestId(IdGenerator.generateId());
        metaRequest.setMeta(meta);
        return metaRequest;
    }

    /**
     * Only type and the two music flags come from the config; the other audio fields keep
     * AudioFormat's initial values.
     */
    private AudioFormat buildAudioFormat(EvalConfig config) {
        AudioFormat audioFormat = new AudioFormat();
        audioFormat.setType(config.getType());
        audioFormat.setMusicMixed(config.getMusicMixed());
        audioFormat.setNeedDemixedAudio(config.getNeedDemixedAudio());
        return audioFormat;
    }

    /**
     * The silence limit is passed as a Double, so a limit never set on EvalConfig travels as null.
     */
    private Options buildOptions(EvalConfig config) {
        Options options = new Options();
        options.setDetectReadingCompleted(config.getDetectReadingCompleted());
        options.setTolerableSilenceInSecond(config.getTolerableSilenceInSecond());
        options.setRequireRealTimeResult(config.getRequireRealTimeResult());
        return options;
    }

    /**
     * spokenText is the builder's own value, separate from EvalConfig.getReferenceText.
     */
    private Content buildContent(EvalConfig config, String spokenText) {
        Content content = new Content();
        content.setLang(config.getLang());
        content.setSpokenText(spokenText);
        content.setQuestionType(config.getQuestionType());
        return content;
    }
}
