/*
 * Finds the first place where matchWord occurs in targetString by comparing characters. It returns
 * that place's start and inclusive end index as the only array in a set, or an empty set if there
 * is no match.
 */
package com.ixtavan.maodou.extern_course.question.view.readpicturebooks.dto

object StringMatch {

    /**
     * 计算[targetString]中，[matchWord]第一次匹配的字符串在[targetString]中的位置
     */
    fun getMatchSet(targetString: String, matchWord: String): HashSet<IntArray> {
        val set = HashSet<IntArray>()
        val tLength = targetString.length
        val wLength = matchWord.length
        val targetChars = targetString.toCharArray()
        val matchChars = matchWord.toCharArray()

        // For "abcab" and "ab", t runs 0..3 and the match at t=0 yields [0,1]. A matchWord longer
        // than targetString makes the range empty.
        for (t in 0..(tLength - wLength)) {
            var match = true
            LOOP@
            for (w in 0 until wLength) {
                if (targetChars[t + w] != matchChars[w]) {
                    match = false
                    break@LOOP
                }
            }

            if (match) {
                set.add(intArrayOf(t, (t + wLength) - 1))
                return set
            }
        }
        return set
    }
}
