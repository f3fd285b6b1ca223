package com.baijiahulian.maodou.learntools.ui

import java.io.Serializable

/**
 * One recitation of a picture book, sentence by sentence (lists by position): the sentence ids,
 * texts, scores, hints and evaluation requests; each id's text and wrong characters.
 */
class PictureReciteModel(
    var ids: MutableList<Int> = mutableListOf(),
    var sentences: MutableList<String> = mutableListOf(),
    var scores: MutableList<Int> = mutableListOf(),
    var hints: MutableList<Int> = mutableListOf(),
    var requestIds: MutableList<String> = mutableListOf(),
    var contents: HashMap<Int, String> = hashMapOf(),
    var errorMap: LinkedHashMap<Int, MutableList<Int>> = LinkedHashMap(),
    // how far the learning screen got (the index of the question the recitation ended on)
    var duration: Int = 0
) : Serializable {
    override fun toString(): String = "PictureReciteModel(ids=$ids, scores=$scores, hints=$hints, errorMap=$errorMap)"
}
