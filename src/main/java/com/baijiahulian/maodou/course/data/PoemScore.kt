package com.baijiahulian.maodou.course.data

/**
 * The score of one recited poem sentence, as the reading and reciting results keep it.
 */
class PoemScore
