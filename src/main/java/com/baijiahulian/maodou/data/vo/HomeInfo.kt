package com.baijiahulian.maodou.data.vo

import java.io.Serializable

/**
 * What the home shows around the course map (entries, customised courses).
 */
class HomeInfo : Serializable {
    /** The user is a member (AiPoetsActivity opens every poet only then). */
    var isVip: Boolean = false
}
