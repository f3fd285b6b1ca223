/*
 * Bundles mutable lists and Int-keyed maps into one Serializable value; every collection starts
 * empty and lastQuestionIndex starts at zero, so it can be built without arguments.
 */
package com.baijiahulian.maodou.review_consolidate.view

import java.io.Serializable

/**
 * copy() is shallow, so a copy shares the same list and map instances with the original.
 */
data class PictureReciteModel(
    var requestIdList: MutableList<String> = mutableListOf(),
    var repeatCountList: MutableList<Int> = mutableListOf(),
    var errorMap: LinkedHashMap<Int, MutableList<Int>> = LinkedHashMap<Int, MutableList<Int>>(),
    var poemList: MutableList<String> = mutableListOf(),
    var scoreList: MutableList<Int> = mutableListOf(),
    var ids: MutableList<Int> = mutableListOf(),
    var duringTimes: MutableList<Double> = mutableListOf(),
    var contentWithoutPunctuation: HashMap<Int, String> = hashMapOf(),
    var punctuationIndex: HashMap<Int, MutableList<Int>> = hashMapOf(),
    var lastQuestionIndex: Int = 0
): Serializable {

}
