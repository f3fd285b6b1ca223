package com.baijiahulian.maodou.data.vo

import java.io.Serializable

/**
 * The popups the server queues for the home.
 */
class DialogInfo : Serializable
