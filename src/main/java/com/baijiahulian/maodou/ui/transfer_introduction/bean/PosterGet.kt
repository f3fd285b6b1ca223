package com.baijiahulian.maodou.ui.transfer_introduction.bean

/**
 * The invite page's data: what the user earned by inviting (cash, gold beans) and the posters to
 * share.
 */
data class PosterGet(
    val cash: String = "0",
    val goldCoin: Int = 0,
    val posterList: List<PosterBean> = emptyList()
)
