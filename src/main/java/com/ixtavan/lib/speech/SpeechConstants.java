package com.ixtavan.lib.speech;

/**
 * The values an EvalConfig may take.
 */
public class SpeechConstants {
    public static final int TYPE_PRIMARY = AudioType.WAV;
    public static final int TYPE_SECONDARY = AudioType.MP3;

    /** Chinese. */
    public static final int LANG_PRIMARY = 0;
    /** The language is recognized from the speech. */
    public static final int LANG_SECONDARY = 13;

    public static final int QUESTION_TYPE_PRIMARY = 1;
    public static final int QUESTION_TYPE_SECONDARY = 2;
}
