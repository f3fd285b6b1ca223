package com.baijiahulian.maodou.data.vo

import java.io.Serializable

/**
 * What the home shows around the course map (entries, customised courses).
 */
class HomeInfo : Serializable
