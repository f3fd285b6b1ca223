/*
 * Maps the text of each character and word in the data wrapper to the set of match positions that
 * StringMatch finds in the page text. Texts with no match get no entry. Keys are the texts
 * themselves, so duplicate texts share one entry.
 */
package com.ixtavan.maodou.extern_course.question.view.readpicturebooks.page

import com.ixtavan.maodou.extern_course.data.ChineseCharacter
import com.ixtavan.maodou.extern_course.data.Word
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.dto.QReadPictureBookDataWrapper
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.dto.StringMatch

/**
 * 在绘本页文本中匹配汉字/词语出现的位置
 */
object QReadPictureBooksPageHelper {

    fun initWordIndexSet(pageText: String, dataWrapper: QReadPictureBookDataWrapper): HashMap<String, Set<IntArray>> {
        val pageWordIndexSet = hashMapOf<String, Set<IntArray>>()
        dataWrapper.characters.forEach { char: ChineseCharacter ->
            val text = StringMatch.getMatchSet(pageText, char.text)
            if (text.isNotEmpty()) {
                pageWordIndexSet[char.text] = text
            }
        }

        // Words are added after characters, so a word with the same text as a character replaces
        // that character's entry.
        dataWrapper.words.forEach { word: Word ->
            val text = StringMatch.getMatchSet(pageText, word.text)
            if (text.isNotEmpty()) {
                pageWordIndexSet[word.text] = text
            }
        }

        return pageWordIndexSet
    }
}
