package com.ixtavan.maodou.extern_course.question.view.readpicturebooks.dto

import com.ixtavan.maodou.extern_course.data.LrcModel

/**
 * A page of a picture book; pageType 1 is the cover, 2 a content page.
 */
abstract class BaseReadPictureBooksPageDto {
    abstract fun pageType(): Int
}

class PictureBookCover : BaseReadPictureBooksPageDto() {
    var title: String = ""
    var image: String = ""
    var audio: String = ""
    var wordCount: String = ""

    override fun pageType(): Int = 1
}

class PictureBookPage : BaseReadPictureBooksPageDto() {
    var text: String = ""
    var image: String = ""
    var audio: String = ""
    var lrc: LrcModel? = null

    override fun pageType(): Int = 2
}
