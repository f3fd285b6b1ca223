/*
 * Handles an opened link. It reports Open_SMS_link only when the Uri has opensource=sms and a
 * non-blank scene. It then always starts SplashActivity and finishes.
 */
package com.baijiahulian.maodou.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.utils.XLog

class SmsLinkActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val openSource = intent.data?.getQueryParameter("opensource")
        // A missing Uri or a missing parameter gives "", which fails isNotBlank. For example,
        // "?opensource=sms" with no scene sends no event.
        val scene = intent.data?.getQueryParameter("scene") ?: ""
        XLog.d("SmsLinkActivity", "uri: ${intent.data}, openSource: $openSource, scene: $scene")
        if (openSource == "sms" && scene.isNotBlank()) {
            ReportConstants.reportEvent(
                "Open_SMS_link",
                ReportConstants.buildParams(
                    mapOf("SMS_scene" to scene)
                )
            )
        }
        startActivity(Intent(this, SplashActivity::class.java))
        finish()
    }

    companion object {

    }
}
