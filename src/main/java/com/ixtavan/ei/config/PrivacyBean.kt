package com.ixtavan.ei.config

import java.io.Serializable

/**
 * A change of the privacy terms the app tells the user of: the title, the text (naming the terms
 * in 《》) and the address of the terms page.
 */
data class PrivacyBean(
    var title: String = "",
    var content: String = "",
    var url: String = ""
) : Serializable
