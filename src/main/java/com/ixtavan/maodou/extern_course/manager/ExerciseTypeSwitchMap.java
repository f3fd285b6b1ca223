/*
 * Two int tables, indexed by ExerciseType ordinal, map exercise types to small positive case
 * numbers. Both are filled once, in the static initializer, when the class is first used. Any type
 * not assigned in a table reads as 0 there. The two tables number the types differently, so a
 * value taken from one means nothing in the other.
 */
package com.ixtavan.maodou.extern_course.manager;

import kotlin.Metadata;

/**
 * @Title: ExerciseTypeSwitchMap
 * @Package com.ixtavan.maodou.extern_course.manager
 * @Description: 放置题目类型对应的索引映射集合
 */
@Metadata(mv = {1, 4, 1}, bv = {1, 0, 3}, k = 3)
public final class ExerciseTypeSwitchMap {
    // The table is sized from ExerciseType.values().length, so every ordinal is a valid index;
    // unassigned types here, such as CHOICE_HAS_BOARD or TEXT_CHOICE, stay 0.
    public static final int[] $SwitchMap$com$ixtavan$maodou$extern_course$manager$ExerciseType = new int[ExerciseType.values().length];
    // This final field has no initializer and is assigned exactly once, inside the static block
    // below.
    public static final int[] typeIndexesExtended;

    static {
        // Numbers run 1 to 10 in assignment order. Ordinals are read at class initialization, so
        // reordering the enum keeps these entries correct, while a newly added constant stays at
        // 0.
        $SwitchMap$com$ixtavan$maodou$extern_course$manager$ExerciseType[ExerciseType.TYPE_VOICE.ordinal()] = 1;
        $SwitchMap$com$ixtavan$maodou$extern_course$manager$ExerciseType[ExerciseType.VOICE_NOBG.ordinal()] = 2;
        $SwitchMap$com$ixtavan$maodou$extern_course$manager$ExerciseType[ExerciseType.DRAG_SELECT.ordinal()] = 3;
        $SwitchMap$com$ixtavan$maodou$extern_course$manager$ExerciseType[ExerciseType.FIND.ordinal()] = 4;
        $SwitchMap$com$ixtavan$maodou$extern_course$manager$ExerciseType[ExerciseType.LINE.ordinal()] = 5;
        $SwitchMap$com$ixtavan$maodou$extern_course$manager$ExerciseType[ExerciseType.LINEREAD.ordinal()] = 6;
        $SwitchMap$com$ixtavan$maodou$extern_course$manager$ExerciseType[ExerciseType.READ_WORD.ordinal()] = 7;
        $SwitchMap$com$ixtavan$maodou$extern_course$manager$ExerciseType[ExerciseType.DRAG_FILL.ordinal()] = 8;
        $SwitchMap$com$ixtavan$maodou$extern_course$manager$ExerciseType[ExerciseType.SMALL_GAME.ordinal()] = 9;
        $SwitchMap$com$ixtavan$maodou$extern_course$manager$ExerciseType[ExerciseType.FIND_WORD.ordinal()] = 10;

        // This table covers seventeen types. The ten types shared with the first table keep their
        // relative order but are shifted: for example, FIND is 4 there and 7 here, and LINE is 5
        // there and 8 here.
        typeIndexesExtended = new int[ExerciseType.values().length];
        typeIndexesExtended[ExerciseType.TYPE_VOICE.ordinal()] = 1;
        typeIndexesExtended[ExerciseType.VOICE_NOBG.ordinal()] = 2;
        typeIndexesExtended[ExerciseType.CHOICE_HAS_BOARD.ordinal()] = 3;
        typeIndexesExtended[ExerciseType.CHOICE_NO_BOARD.ordinal()] = 4;
        typeIndexesExtended[ExerciseType.READ_POEM.ordinal()] = 5;
        typeIndexesExtended[ExerciseType.DRAG_SELECT.ordinal()] = 6;
        typeIndexesExtended[ExerciseType.FIND.ordinal()] = 7;
        typeIndexesExtended[ExerciseType.LINE.ordinal()] = 8;
        typeIndexesExtended[ExerciseType.LINEREAD.ordinal()] = 9;
        typeIndexesExtended[ExerciseType.MIND_MAP.ordinal()] = 10;
        typeIndexesExtended[ExerciseType.READ_PICTURE_BOOKS.ordinal()] = 11;
        typeIndexesExtended[ExerciseType.READ_COLLECT_WORD_CARDS.ordinal()] = 12;
        typeIndexesExtended[ExerciseType.READ_WORD.ordinal()] = 13;
        typeIndexesExtended[ExerciseType.DRAG_FILL.ordinal()] = 14;
        typeIndexesExtended[ExerciseType.SMALL_GAME.ordinal()] = 15;
        typeIndexesExtended[ExerciseType.FIND_WORD.ordinal()] = 16;
        typeIndexesExtended[ExerciseType.TEXT_CHOICE.ordinal()] = 17;
    }
}
