/*
 * Bundles one recitation result, with its question, word info items, error index list and a text
 * builder, into a single serializable value.
 */
package com.baijiahulian.maodou.review_consolidate.view

import com.ixtavan.lib.speech.f.WordInfosItem
import com.baijiahulian.maodou.course.v3.Question
import java.io.Serializable

/**
 * Every property has a default and is a var, so an instance can be built with no arguments and
 * filled in later.
 */
data class ReciteResultData(var isLast: Boolean = false,// 是否是最后一道题
                             var isFirstRead: Boolean = false, // 是否是第一次录音
                             var errorLists: ArrayList<Int> = ArrayList(),  // 错误数据
                             var wordInfos: List<WordInfosItem> = ArrayList(),
                             var question: Question = Question(), // 题目的数据
                             var lastToShowIndex: Int = 0, // 上次应该展示的index
                             var contentWithoutPunctuation: StringBuilder =  StringBuilder()
) : Serializable
