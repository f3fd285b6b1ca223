/*
 * Sends each page console message to XLog at debug level with its source and line number;
 * returning true marks the message as handled.
 */
package com.ixtavan.maodou.extern_course.webview

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import com.ixtavan.ei.common.utils.XLog

/**
 * Writes the page's console to the log.
 */
class WebChromeClientImpl : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        XLog.debug("WebView", "${consoleMessage.message()} (${consoleMessage.sourceId()}:${consoleMessage.lineNumber()})")
        return true
    }
}
