package com.baijiahulian.maodou.home

import com.baijiahulian.maodou.data.vo.HomeInfo

/**
 * The last home info the home loaded (null before it has), for the screens it opens.
 */
object HomeInfoManager {
    private var homeInfo: HomeInfo? = null

    fun getHomeInfo(): HomeInfo? = homeInfo

    fun setHomeInfo(info: HomeInfo?) {
        homeInfo = info
    }
}
