package com.baijiahulian.maodou.course.manager

/**
 * The regulation of a question type registered without one: nothing to parse.
 */
class EmptyRegulation : BaseRegulation()
