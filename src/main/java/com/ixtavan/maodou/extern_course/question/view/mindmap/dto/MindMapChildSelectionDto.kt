package com.ixtavan.maodou.extern_course.question.view.mindmap.dto

/**
 * One branch of a mind map. Its leaf shows name and selectImage; its board plays mainAudio (the
 * question) and listens for selectText to be said within duration seconds. A branch with
 * selectAudio praises a right answer; one that was not answered plays audioAnalysis.
 */
class MindMapChildSelectionDto {
    var name: String = ""
    var mainText: String = ""
    var mainAudio: String? = null
    var selectText: String = ""
    var selectImage: String? = null
    var selectAudio: String? = null
    var audioAnalysis: String? = null
    var bodyImage: String? = null
    var duration: Int = 0

    /** The text shown on the leaf and on the board. */
    val title: String
        get() = name

    /** The picture shown on the leaf and on the board. */
    val imageUrl: String?
        get() = selectImage
}
