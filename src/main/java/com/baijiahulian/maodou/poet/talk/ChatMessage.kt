package com.baijiahulian.maodou.poet.talk

/**
 * One row of the talk: who speaks (the poet or the child), in which round, what was said so far
 * and whether it is finished.
 */
class ChatMessage(val qIndex: Int, var message: String, val isTeacher: Boolean, var isEnd: Boolean)
