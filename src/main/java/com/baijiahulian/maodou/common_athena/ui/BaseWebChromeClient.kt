package com.baijiahulian.maodou.common_athena.ui

import android.webkit.WebChromeClient

/**
 * The chrome client of the module's web screens; a screen overrides what it handles.
 */
open class BaseWebChromeClient : WebChromeClient()
