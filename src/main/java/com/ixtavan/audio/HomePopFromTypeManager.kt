package com.ixtavan.audio

/**
 * Where the user came back to the home screen from; the home asks the server for the pop-up of
 * that origin (popFromType).
 */
object HomePopFromTypeManager {
    private const val DEFAULT_TYPE = 0
    private const val COURSE_TYPE = 1

    var popFromType: Int = DEFAULT_TYPE
        private set

    val instance: HomePopFromTypeManager
        get() = this

    fun fromCourse(): Int = COURSE_TYPE

    fun update(type: Int) {
        popFromType = type
    }
}
