package com.baijiahulian.maodou.ui

import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.widget.FontTextView

/**
 * The login lead: what the splash shows a user who is not logged in while the audit switch asks
 * for it; its button goes on to the login page, which replaces it.
 */
class LoginLeadActivity : BaseActivity() {

    override fun getLayout(): Int = R.layout.activity_login_lead

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReportConstants.report("browse_login_lead_page")
        findViewById<FontTextView>(R.id.loginLeadBtn).setOnClickListenerWithEffect {
            ReportConstants.report("login_lead_page_click_login")
            ARouter.getInstance()
                .build("/ui/LoginPoemTransferActivity")
                .navigation(this)
            finish()
        }
    }
}
