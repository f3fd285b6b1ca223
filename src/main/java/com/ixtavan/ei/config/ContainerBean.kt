package com.ixtavan.ei.config

import java.io.Serializable

/**
 * Which container opens a page: type 3 React Native, 4 native, 5 a web view at url.
 */
data class ContainerBean(
    var type: Int = 0,
    var url: String = "",
    var params: HashMap<String, Any>? = null
) : Serializable
