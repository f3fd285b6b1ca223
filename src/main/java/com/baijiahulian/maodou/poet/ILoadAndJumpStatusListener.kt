package com.baijiahulian.maodou.poet

/**
 * The theme screen as PoetResourceLoadAndJumpHelper sees it: the load starts, goes on in
 * percent, finishes, then the jump (an error message, or the key of the course to talk with).
 */
interface ILoadAndJumpStatusListener {
    fun onLoadStart()
    fun onLoading(process: Int)
    fun onLoadFinish(success: Boolean)
    fun onJump(errMsg: String?, resourceKey: String?)
}
