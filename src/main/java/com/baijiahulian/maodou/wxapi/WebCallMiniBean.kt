package com.baijiahulian.maodou.wxapi

/**
 * A web page's request to open a WeChat mini program (its JSON): the program's user name and app
 * id, the page path, the version to open (release, trial, develop) and what the app does when the
 * user comes back (afterGoTo, e.g. "gotoMap").
 */
class WebCallMiniBean {
    var userName: String = ""
    var appId: String = ""
    var path: String = ""
    var env: String = ""
    var afterGoTo: String? = null
}
