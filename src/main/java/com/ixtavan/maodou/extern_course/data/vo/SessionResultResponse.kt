package com.ixtavan.maodou.extern_course.data.vo

/**
 * The answer to a session report.
 */
class SessionResultResponse
