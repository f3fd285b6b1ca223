package com.baijiahulian.maodou.course.manager

/**
 * The regulation given when none can be made for a question type (not registered, or its class
 * cannot be built).
 */
class ErrorRegulation : BaseRegulation()
