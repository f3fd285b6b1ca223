package com.baijiahulian.maodou.course.manager;

import kotlin.Metadata;

/**
 * Ordinal lookup table for "when" branches over {@link CourseQuestionType}.
 */
@Metadata(
   mv = {1, 4, 1},
   bv = {1, 0, 3},
   k = 3
)
public final class QuestionTypeSwitchMap {
    // Indexed by ordinal, so the array is sized from values() and every constant has a slot.
    // Ordinals not set below stay 0, which no branch label uses, so they fall to the default
    // branch.
    public static final int[] $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType = new int[CourseQuestionType.values().length];

    static {
        // Values 1 to 14 are branch labels, not ordinals. Ordinals are read when the class
        // initialises, so reordering the enum keeps each constant on its own label.
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[CourseQuestionType.TYPE_VOICE.ordinal()] = 1;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[CourseQuestionType.CHOICE_HAS_BOARD.ordinal()] = 2;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[CourseQuestionType.CHOICE_NO_BOARD.ordinal()] = 3;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[CourseQuestionType.LEARN_WORD.ordinal()] = 4;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[CourseQuestionType.READ_WORD.ordinal()] = 5;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[CourseQuestionType.WRITE_WORD.ordinal()] = 6;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[CourseQuestionType.READ_POEM.ordinal()] = 7;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[CourseQuestionType.BUBBLE.ordinal()] = 8;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[CourseQuestionType.HITHANDS.ordinal()] = 9;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[CourseQuestionType.LIGHT.ordinal()] = 10;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[CourseQuestionType.VIDEO_READ_POEM.ordinal()] = 11;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[CourseQuestionType.LONGPRESS.ordinal()] = 12;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[CourseQuestionType.PULLPRESS.ordinal()] = 13;
        $SwitchMap$com$baijiahulian$maodou$course$manager$CourseQuestionType[CourseQuestionType.BRID.ordinal()] = 14;
    }
}
