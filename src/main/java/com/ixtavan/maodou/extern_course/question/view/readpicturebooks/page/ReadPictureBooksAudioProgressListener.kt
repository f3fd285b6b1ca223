/*
 * Callback interface that receives an index as audio progress advances.
 */
package com.ixtavan.maodou.extern_course.question.view.readpicturebooks.page

interface ReadPictureBooksAudioProgressListener {
    fun onProgress(index: Int)
}
