package com.ixtavan.ei.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView

/**
 * Decides where a link tapped in a web page goes: web links (http, https) stay in the WebView;
 * any other scheme (tel:, weixin:, market: ...) goes to the app that handles it, if there is one.
 */
class UrlHandler(private val context: Context) {

    /** True when the link was handled here and the WebView must not load it. */
    fun handleUrl(view: WebView, url: String?): Boolean {
        val uri = Uri.parse(url ?: return false)
        if (uri.scheme == "http" || uri.scheme == "https") {
            return false
        }
        val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
        return true
    }
}
