/*
 * Carries the expected speech, serialized by Gson into the content object of meta.
 * MetaRequestBuilder fills question type, lang and spoken text; auxiliary_content and
 * notation_tags have no setters here, so they stay null.
 */
package com.ixtavan.lib.speech.e;

import com.google.gson.annotations.SerializedName;

public class Content {
    @SerializedName("question_type")
    private int questionType;
    @SerializedName("auxiliary_content")
    private String auxiliaryContent;
    @SerializedName("spoken_text")
    private String spokenText;
    @SerializedName("notation_tags")
    private String notationTags;
    @SerializedName("lang")
    private int lang;

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    /**
     * The value comes from MetaRequestBuilder.setSpokenText, not from EvalConfig's referenceText.
     */
    public void setSpokenText(String spokenText) {
        this.spokenText = spokenText;
    }


    public void setLang(int lang) {
        this.lang = lang;
    }

    @Override
    public String toString() {
        return
                "Content{" +
                        "question_type = '" + questionType + '\'' +
                        ",auxiliary_content = '" + auxiliaryContent + '\'' +
                        ",spoken_text = '" + spokenText + '\'' +
                        ",notation_tags = '" + notationTags + '\'' +
                        ",lang = '" + lang + '\'' +
                        "}";
    }
}
