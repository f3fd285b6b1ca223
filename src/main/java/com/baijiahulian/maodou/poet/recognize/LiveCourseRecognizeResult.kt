package com.baijiahulian.maodou.poet.recognize

/** The words a recognition heard. */
class LiveCourseRecognizeResult(var text: String = "")
