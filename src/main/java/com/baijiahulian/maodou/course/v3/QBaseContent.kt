package com.baijiahulian.maodou.course.v3

import java.io.Serializable

/**
 * One key/value entry of a question. Entries of type Audio, Image, File, Zip or ZipFolder name a
 * resource of the course package by its uuid, which ResourceManager turns into a local path.
 */
class QBaseContent : Serializable {
    var key: String = ""
    var value: String = ""
    var type: String = ""

    override fun toString(): String = "QBaseContent(key=$key, value=$value, type=$type)"
}

/**
 * An option (or answer option) of a question: its contents and its position; position 1 is the
 * right one.
 */
class QOption : Serializable {
    var position: Int = 0
    var text: String = ""
    var contents: MutableList<QBaseContent> = mutableListOf()

    override fun toString(): String = "QOption(position=$position, text=$text, contents=$contents)"
}
