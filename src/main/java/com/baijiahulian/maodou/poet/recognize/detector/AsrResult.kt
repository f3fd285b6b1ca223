package com.baijiahulian.maodou.poet.recognize.detector

import com.baijiahulian.maodou.poet.recognize.LiveCourseRecognizeResult

/** What the speech recognizer heard so far, or in the end. */
class AsrResult(val result: LiveCourseRecognizeResult)
