package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.util.AttributeSet
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.question.view.CocosQuestionView
import java.io.File

/**
 * Type 124: the bird game (a Cocos page): its page comes with the course package (the question's
 * resource, a folder holding index.html), else the app's own bird game.
 */
class QCocosBridQuestionView : CocosQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getType(): Int = 124

    override fun pageFile(): File? {
        val resource = (questionRegulation as? BaseRegulation.RBrid)?.resource
        val folder = resourceFile(resource)
        if (folder != null) {
            val page = if (folder.isDirectory) File(folder, "index.html") else folder
            if (page.exists()) return page
        }
        return CocosPages.page(context, "brid")
    }
}
