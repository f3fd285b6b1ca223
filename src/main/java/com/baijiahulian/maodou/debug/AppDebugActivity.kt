package com.baijiahulian.maodou.debug

import android.os.Bundle
import android.widget.TextView
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.CommonParams
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R

/**
 * The debug page that the profile's debug entry opens (/debug/AppDebugActivity): what this install
 * talks to and who is logged in.
 */
class AppDebugActivity : BaseActivity() {

    override fun getLayout(): Int = R.layout.activity_app_debug

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.debugInfo).text = "api: ${BackendEnv.instance.apiUrl}\n" +
            "uid: ${AuthManager.instance.uid}\ndid: ${CommonParams.did}\nversion: $version"
    }
}
