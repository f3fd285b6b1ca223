/*
 * Checks an EvalConfig's three numeric choices against SpeechConstants and returns the code of the
 * first check that fails, or 0 when all pass.
 */
package com.ixtavan.lib.speech.d;

import com.ixtavan.lib.speech.SpeechConstants;

public class ConfigValidator {

  /**
   * Order matters: null is tested first so the getters below never run on a null config, and a
   * config wrong in both lang and question type returns 1003, not 1004.
   */
  public int validate(EvalConfig config) {
    if (config == null) {
      // 语音评测参数不能为空
      return 1001;
    }
    int type = config.getType();
    if (type != SpeechConstants.TYPE_PRIMARY && type != SpeechConstants.TYPE_SECONDARY) {
      return 1002;
    }
    int lang = config.getLang();
    if (lang != SpeechConstants.LANG_PRIMARY && lang != SpeechConstants.LANG_SECONDARY) {
      return 1003;
    }
    int questionType = config.getQuestionType();
    if (questionType != SpeechConstants.QUESTION_TYPE_PRIMARY
        && questionType != SpeechConstants.QUESTION_TYPE_SECONDARY) {
      return 1004;
    }
    return 0;
  }
}
