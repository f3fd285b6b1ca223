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
    var duration: Int = 0,
    // the recite challenge, question by question (QuestionResult): the takes, their stars, texts
    // evaluated (by question id), durations (s), question ids, works and evaluation details
    var audioPaths: MutableList<String> = mutableListOf(),
    var stars: MutableList<Int> = mutableListOf(),
    var resultTexts: HashMap<Int, String> = hashMapOf(),
    var learnDurations: MutableList<Long> = mutableListOf(),
    var questionIds: MutableList<Int> = mutableListOf(),
    var opusIds: MutableList<Int> = mutableListOf(),
    var details: MutableList<String> = mutableListOf()
) : Serializable {
    override fun toString(): String = "PictureReciteModel(ids=$ids, scores=$scores, hints=$hints, errorMap=$errorMap)"
}
