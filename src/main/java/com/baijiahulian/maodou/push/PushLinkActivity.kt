/*
 * Routes a link URI passed in the uriString extra to an app screen, with transition animations
 * turned off. The action query parameter is parsed from JSON into an Action. A jump action opens
 * its route with typed extras. Failures and unrecognised types send the user to the home poem
 * screen and finish the activity.
 */
package com.baijiahulian.maodou.push

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.utils.XLog
import com.google.gson.Gson

class PushLinkActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing 0 for both animation resources suppresses the enter and exit animations.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        val uriString = intent.getStringExtra("uriString") ?: ""
        XLog.debug("PushManager", "onCreate get data uri: $uriString")
        // Processing waits until the content view's message queue runs it, after onCreate. Any
        // exception, such as malformed JSON, sends the user to the home screen.
        findViewById<View>(android.R.id.content).post {
            try {
                processPushUri(uriString)
            } catch (e: Exception) {
                XLog.warn("PushManager", e.stackTraceToString())
                ARouter.getInstance().build("/home/HomePoemActivity").withTransition(0, 0).navigation()
                finish()
            }
        }
    }

    private fun processPushUri(uriString: String) {
        val uri: Uri? = Uri.parse(uriString)
        // A missing action parameter, or JSON that Gson turns into null, makes the chain yield
        // null and falls through to the home-screen branch.
        uri?.getQueryParameter("action")?.let { actionString ->
            XLog.debug("PushManager", "data action: $actionString")
            Gson().fromJson(actionString, Action::class.java)?.let {
                processAction(it)
            }
        } ?: run {
            ARouter.getInstance().build("/home/HomePoemActivity").withTransition(0, 0).navigation()
            finish()
        }
    }

    private fun processAction(action: Action) {
        when (action.type) {
            "jump" -> action.route?.let { route ->
                processJump(route, action.params)
            }
            "alert" -> processAlert()
            else -> {
                ARouter.getInstance().build("/home/HomePoemActivity").withTransition(0, 0).navigation()
                finish()
            }
        }
    }

    private fun processJump(route: String, params: List<Param>?) {
        XLog.debug("PushManager", "processJump, route: $route, params: ${params}")
        val postcard: Postcard = ARouter.getInstance().build(route)
        params?.forEach { buildParam(postcard, it) }
        // Request code 1 makes onActivityResult fire when the opened screen returns, which then
        // sends the user home.
        postcard.withTransition(0, 0).navigation(this, 1)
    }

    private fun processAlert() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            ARouter.getInstance().build("/home/HomePoemActivity").withTransition(0, 0).navigation()
            finish()
        }
    }

    private fun buildParam(postcard: Postcard, param: Param) {
        // A value of the wrong JSON type becomes empty, 0 or false. Numbers go through Number
        // because JSON numbers may arrive as Double, e.g. 3.0 becomes Int 3. Unknown type names
        // add nothing.
        when (param.type) {
            "String" -> postcard.withString(param.key, (param.value as? String) ?: "")
            "Int" -> postcard.withInt(param.key, (param.value as? Number)?.toInt() ?: 0)
            "Long" -> postcard.withLong(param.key, (param.value as? Number)?.toLong() ?: 0L)
            "Float" -> postcard.withFloat(param.key, (param.value as? Number)?.toFloat() ?: 0f)
            "Boolean" -> postcard.withBoolean(param.key, (param.value as? Boolean) ?: false)
        }
    }
}
