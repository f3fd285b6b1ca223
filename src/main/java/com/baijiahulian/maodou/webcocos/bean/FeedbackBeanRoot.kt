package com.baijiahulian.maodou.webcocos.bean

/**
 * info.json of an interactive page: its pages, each with items that show one resource (a
 * picture, an audio…) or several.
 */
class FeedbackBeanRoot {
    var pages: MutableList<FeedbackPage> = mutableListOf()

    override fun toString(): String = "FeedbackBeanRoot(pages=$pages)"
}

class FeedbackPage {
    var type: String? = null
    var items: MutableList<FeedbackItem>? = null

    override fun toString(): String = "FeedbackPage(items=$items)"
}

class FeedbackItem {
    var name: String? = null
    var resource: ResourceFile? = null
    var resources: MutableList<ResourceFile>? = null

    override fun toString(): String = "FeedbackItem(resource=$resource, resources=$resources)"
}
