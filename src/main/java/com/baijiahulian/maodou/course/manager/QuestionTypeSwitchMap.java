/*
 * Turns each listed QuestionType constant into a small case number, so a branch over that enum can
 * switch on plain ints. Any constant not listed keeps the array's default 0.
 */
package com.baijiahulian.maodou.course.manager;

import kotlin.Metadata;

/**
 * Ordinal lookup table for "when" branches over {@link QuestionType}.
 */
@Metadata(
   mv = {1, 4, 1},
   bv = {1, 0, 3},
   k = 3
)
public final class QuestionTypeSwitchMap {
    // Sized to the enum's constant count and indexed by ordinal, so the numbering stays right even
    // if constants are reordered.
    public static final int[] $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType = new int[QuestionType.values().length];

    static {
        // Case numbers start at 1 in listing order; for example, TYPE_VOICE's slot holds 1 and
        // BRID's holds 14.
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[QuestionType.TYPE_VOICE.ordinal()] = 1;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[QuestionType.CHOICE_HAS_BOARD.ordinal()] = 2;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[QuestionType.CHOICE_NO_BOARD.ordinal()] = 3;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[QuestionType.LEARN_WORD.ordinal()] = 4;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[QuestionType.READ_WORD.ordinal()] = 5;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[QuestionType.WRITE_WORD.ordinal()] = 6;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[QuestionType.READ_POEM.ordinal()] = 7;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[QuestionType.BUBBLE.ordinal()] = 8;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[QuestionType.HITHANDS.ordinal()] = 9;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[QuestionType.LIGHT.ordinal()] = 10;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[QuestionType.VIDEO_READ_POEM.ordinal()] = 11;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[QuestionType.LONGPRESS.ordinal()] = 12;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[QuestionType.PULLPRESS.ordinal()] = 13;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[QuestionType.BRID.ordinal()] = 14;
    }
}
