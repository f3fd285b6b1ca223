package com.ixtavan.maodou.extern_course.cinterface

/**
 * The outcome of an audio or video job.
 */
interface SynthesisCallback {
    fun onSuccess()

    fun onFailed()
}
