package com.baijiahulian.maodou.webcocos.bean

/**
 * The local resource folders handed to a page.
 */
class ResourceBundle {
    var files: MutableList<ResourceFile> = mutableListOf()
}
