package com.baijiahulian.maodou.ui

import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.widget.FontTextView

/**
 * Where a visitor lands after filling in the child's profile (/ui/TrainingCampActivity). When the
 * server's extInfo turns the training camp on (AuthManager.shouldShowTrainingCamp) it welcomes the
 * child and its button goes on home; otherwise it goes home at once. Home is chosen as the profile
 * pages choose it.
 */
class TrainingCampActivity : BaseActivity() {

    override fun getLayout(): Int = R.layout.activity_training_camp

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!AuthManager.instance.shouldShowTrainingCamp) {
            goToHome()
            return
        }
        findViewById<FontTextView>(R.id.trainingCampBtn).setOnClickListenerWithEffect {
            goToHome()
        }
    }

    private fun goToHome() {
        if (AuthManager.instance.appType == 2) {
            ARouter.getInstance().build("/home/HomePoemActivity").navigation(this)
        } else if (ConfigManager.instance.getHomeType() == 0) {
            ARouter.getInstance().build("/home/main").navigation(this)
        } else if (ConfigManager.instance.getHomeType() == 1) {
            ARouter.getInstance().build("/ui/picturehome").withInt("is_from", 1).navigation(this)
        }
        finish()
    }
}
