package com.ixtavan.maodou.extern_course.manager

/**
 * The regulation of a question type registered without one.
 */
class EmptyRegulation : BaseRegulation()
