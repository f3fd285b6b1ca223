/*
 * Stores in MMKV whether a word or Chinese character has been shown for a given question, and
 * looks up a word or character in a list by its exact text.
 */
package com.ixtavan.maodou.extern_course.question.view.readpicturebooks

import com.ixtavan.maodou.extern_course.storage.MMKVHolder
import com.ixtavan.maodou.extern_course.data.ChineseCharacter
import com.ixtavan.maodou.extern_course.data.Word
import com.tencent.mmkv.MMKV

object QReadPictureBooksHelper {
    private val mKV: MMKV by lazy {
        MMKVHolder.getMMKV()
    }

    fun setWordShown(
        word: Word,
        questionId: Int,
        boolean: Boolean = true
    ) {
        // The key joins the question id, a type tag and the text, so question 5 and word "cat"
        // give "5_word_cat". The "_char_" tag in setCharShown keeps words and characters with the
        // same text apart.
        mKV.putBoolean("${questionId}_word_${word.text}", boolean)
    }

    fun setCharShown(
        char: ChineseCharacter,
        questionId: Int,
        boolean: Boolean = true
    ) {
        mKV.putBoolean("${questionId}_char_${char.text}", boolean)
    }

    /**
     * Returns the first entry whose text equals key. Returns null when the list is empty or
     * nothing matches.
     */
    fun getWord(key: String, words: List<Word>): Word? {
        words.forEach {
            if (it.text == key) return it
        }
        return null
    }

    fun getChar(key: String, chineseCharacters: List<ChineseCharacter>): ChineseCharacter? {
        chineseCharacters.forEach {
            if (it.text == key) return it
        }
        return null
    }
}
