/*
 * Holds the settings for one speech evaluation, created through a fluent Builder and then read
 * only through getters. Callers get a Builder from builder(), chain setters, and call build(),
 * which hands the builder to the private constructor to copy each field across. ConfigValidator
 * checks type, lang and question type of the result, and MetaRequestBuilder spreads the getters
 * over the audio format, content, options and top-level fields of a request. EvalConfig has no
 * setters, so its fields stay as they were at build time.
 */
package com.ixtavan.lib.speech.d;

import java.util.Map;

/**
 * Instances come only through builder(), because the constructor is private.
 */
public class EvalConfig {
    public static EvalConfig.Builder builder() {
        return new EvalConfig.Builder();
    }

    /**
     * Boxed so it can stay null: the Builder assigns it only for positive values, and
     * MetaRequestBuilder passes the null on to the request's target_user.
     */
    private Integer targetUser;
    private boolean requireRealTimeResult;
    private boolean detectReadingCompleted;
    /**
     * Boxed and null until setTolerableSilenceInSecond is called, so an unset limit can be told
     * apart from 0.0 seconds.
     */
    private Double tolerableSilenceInSecond;
    /**
     * Stays 0.0 unless a positive value reached Builder.setThreshold.
     */
    private double threshold;
    private boolean detectLongPause;
    private int type;
    private double speed;
    /**
     * The constructor always overwrites this initializer with the builder's value, which also
     * defaults to false.
     */
    private boolean musicMixed = false;
    private boolean needDemixedAudio = false;
    private int lang;
    private String referenceText;
    private int questionType;

    private boolean enableSaveAudio;
    private Map<String, String> extra;


    /**
     * Copies field by field from the builder; a field added to Builder needs its own line here, or
     * the built config keeps the Java default for it.
     */
    private EvalConfig(EvalConfig.Builder builder) {
        detectReadingCompleted = builder.detectReadingCompleted;
        tolerableSilenceInSecond = builder.tolerableSilenceInSecond;
        questionType = builder.questionType;
        lang = builder.lang;
        type = builder.type;
        enableSaveAudio = builder.enableSaveAudio;
        extra = builder.extra;
        threshold = builder.threshold;
        detectLongPause = builder.detectLongPause;
        referenceText = builder.referenceText;
        targetUser = builder.targetUser;
        speed = builder.speed;
        requireRealTimeResult = builder.requireRealTimeResult;
        musicMixed = builder.musicMixed;
        needDemixedAudio = builder.needDemixedAudio;
    }

    public boolean getDetectReadingCompleted() {
        return detectReadingCompleted;
    }

    public Double getTolerableSilenceInSecond() {
        return tolerableSilenceInSecond;
    }

    public int getQuestionType() {
        return questionType;
    }

    public int getLang() {
        return lang;
    }

    public int getType() {
        return type;
    }

    public boolean getEnableSaveAudio() {
        return enableSaveAudio;
    }


    public Map<String, String> getExtra() {
        return extra;
    }


    public double getThreshold() {
        return threshold;
    }

    public boolean getDetectLongPause() {
        return detectLongPause;
    }

    public String getReferenceText() {
        return referenceText;
    }

    public Integer getTargetUser() {
        return targetUser;
    }

    public double getSpeed() {
        return speed;
    }

    public boolean getRequireRealTimeResult() {
        return requireRealTimeResult;
    }

    public boolean getMusicMixed() {
        return musicMixed;
    }

    public boolean getNeedDemixedAudio() {
        return needDemixedAudio;
    }

    /**
     * Every setter returns this so calls chain, and a setter may be called more than once, the
     * last accepted value winning.
     */
    public static final class Builder {
        private boolean requireRealTimeResult;
        private boolean detectReadingCompleted;
        private Double tolerableSilenceInSecond;
        private int questionType;
        private int lang;
        private int type;
        private boolean enableSaveAudio;
        private Map<String, String> extra;
        private double threshold;
        private double speed;

        private String referenceText;
        private boolean detectLongPause;
        private Integer targetUser;
        private boolean needDemixedAudio = false;
        private boolean musicMixed = false;

        private Builder() {
        }

        public EvalConfig.Builder setNeedDemixedAudio(boolean needDemixedAudio) {
            this.needDemixedAudio = needDemixedAudio;
            return this;
        }

        public EvalConfig.Builder setMusicMixed(boolean musicMixed) {
            this.musicMixed = musicMixed;
            return this;
        }

        /**
         * The double argument is boxed on assignment, so once this has been called the value is no
         * longer null.
         */
        public EvalConfig.Builder setTolerableSilenceInSecond(double tolerableSilenceInSecond) {
            this.tolerableSilenceInSecond = tolerableSilenceInSecond;
            return this;
        }

        public EvalConfig.Builder setDetectReadingCompleted(boolean detectReadingCompleted) {
            this.detectReadingCompleted = detectReadingCompleted;
            return this;
        }

        /**
         * Any int is accepted here and in setLang and setType; ConfigValidator later rejects
         * values outside the two allowed constants.
         */
        public EvalConfig.Builder setQuestionType(int questionType) {
            this.questionType = questionType;
            return this;
        }


        public EvalConfig.Builder setLang(int lang) {
            this.lang = lang;
            return this;
        }

        public EvalConfig.Builder setType(int type) {
            this.type = type;
            return this;
        }

        public EvalConfig.Builder setEnableSaveAudio(boolean enableSaveAudio) {
            this.enableSaveAudio = enableSaveAudio;
            return this;
        }

        /**
         * Values of 0 or less are dropped without notice and keep whatever was stored before:
         * setThreshold(0.5) then setThreshold(-1) leaves 0.5, while setThreshold(0) alone leaves
         * the default 0.0.
         */
        public EvalConfig.Builder setThreshold(double threshold) {
            if (threshold > 0) {
                this.threshold = threshold;
            }
            return this;
        }

        public EvalConfig.Builder setDetectLongPause(boolean detectLongPause) {
            this.detectLongPause = detectLongPause;
            return this;
        }

        public EvalConfig.Builder setReferenceText(String referenceText) {
            this.referenceText = referenceText;
            return this;
        }

        /**
         * Only values above 0 are stored; setTargetUser(0) or a negative id leaves the field null,
         * or keeps an earlier positive value such as 3 if one was set.
         */
        public EvalConfig.Builder setTargetUser(int targetUser) {
            if (targetUser > 0) {
                this.targetUser = targetUser;
            }
            return this;
        }

        public EvalConfig.Builder setRequireRealTimeResult(boolean requireRealTimeResult) {
            this.requireRealTimeResult = requireRealTimeResult;
            return this;
        }

        /**
         * Can be called repeatedly; each call returns a separate EvalConfig taking the builder's
         * current values, so later setter calls leave configs already built unchanged.
         */
        public EvalConfig build() {
            return new EvalConfig(this);
        }
    }
}
