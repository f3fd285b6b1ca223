package com.baijiahulian.maodou.home

import com.baijiahulian.maodou.data.vo.HomeInfo

/**
 * The last home info the home loaded, for the screens it opens.
 */
object HomeInfoHolder {
    var homeInfo: HomeInfo? = null
        private set

    fun setHomeInfo(info: HomeInfo?) {
        homeInfo = info
    }
}
