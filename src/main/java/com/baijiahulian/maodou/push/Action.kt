package com.baijiahulian.maodou.push

/**
 * What a push asks the app to do, from the JSON in the "action" parameter of its link: "jump" to
 * a route with its params, or "alert".
 */
class Action(
    val route: String? = null,
    val type: String? = null,
    val params: List<Param>? = null
)

/**
 * One extra of a push's jump: its key, its type ("String", "Int", "Long", "Float", "Boolean") and
 * its JSON value.
 */
class Param(
    val key: String = "",
    val type: String = "",
    val value: Any? = null
) {
    override fun toString(): String = "Param(key=$key, type=$type, value=$value)"
}
