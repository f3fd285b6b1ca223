package com.ixtavan.audio

/**
 * Where the user came back to the home screen from; the home asks the server for the pop-up of
 * that origin (popFromType).
 */
object HomePopFromTypeManager {
    private const val DEFAULT_TYPE = 0
    private const val COURSE_TYPE = 1
    private const val DOWNLOAD_TYPE = 2
    private const val DOWNLOAD_IDIOM_TYPE = 3
    private const val EXPAND_TYPE = 4

    var popFromType: Int = DEFAULT_TYPE
        private set

    val instance: HomePopFromTypeManager
        get() = this

    fun fromCourse(): Int = COURSE_TYPE

    fun getDefaultType(): Int = DEFAULT_TYPE

    /** Back from the RN pages: the companion apps' downloads, the idiom app's, the expansion courses. */
    fun getDownloadType(): Int = DOWNLOAD_TYPE

    fun getDownloadIdiomType(): Int = DOWNLOAD_IDIOM_TYPE

    fun getExpandType(): Int = EXPAND_TYPE

    fun update(type: Int) {
        popFromType = type
    }
}
