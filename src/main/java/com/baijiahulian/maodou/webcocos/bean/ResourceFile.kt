package com.baijiahulian.maodou.webcocos.bean

/**
 * A file a page uses: its name and path.
 */
class ResourceFile {
    var name: String? = null
    var path: String? = null

    override fun toString(): String = "ResourceFile(name=$name, path=$path)"
}
