package com.ixtavan.maodou.extern_course.question.view.readpicturebooks.dto

import com.ixtavan.maodou.extern_course.data.ChineseCharacter
import com.ixtavan.maodou.extern_course.data.Word
import com.ixtavan.maodou.extern_course.manager.BaseRegulation

/**
 * A picture book as its views need it: the pages, and the words and characters it teaches.
 */
class QReadPictureBookDataWrapper(
    val books: BaseRegulation.RReadPictureBooks?,
    val words: List<Word>,
    val characters: List<ChineseCharacter>,
)
