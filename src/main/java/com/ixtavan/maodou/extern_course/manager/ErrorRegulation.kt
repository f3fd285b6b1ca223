package com.ixtavan.maodou.extern_course.manager

/**
 * The regulation of a question type that is not registered, or whose regulation could not be
 * made.
 */
class ErrorRegulation : BaseRegulation()
