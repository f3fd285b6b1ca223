/*
 * Screen with three click targets: two open other pages through ARouter paths and one goes back,
 * with a report event sent on entry and on the first target. For accounts whose name contains
 * "122", the background image also gets a tap listener that keeps the times of the last five taps;
 * five taps within two seconds flip AppConfigManager.isAudit and show or hide a panel of version
 * strings read from MMKV. initListener must run after super.onCreate, because it uses the
 * synthetic views from the layout that getLayout returns.
 */
package com.baijiahulian.maodou.course

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants as EventReporter
import com.ixtavan.ei.common.config.AppConfigManager
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.activity_poem_personal_center.*

class PersonalCenterActivity : BaseMvvmActivity<BaseViewModel>() {
    override fun getLayout(): Int {
        return R.layout.activity_poem_personal_center
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventReporter.report("poetry_enter_myself_center_page")
        initListener()
    }

    private fun initListener() {
        XLog.d(TAG, "initListener")
        leftConstraintLayout.setOnClickListenerWithEffect {
            XLog.d(TAG, "worksImageView click")
            //跳转作品合成页面
            EventReporter.report("poetry_click_my_composition_button")
            ARouter.getInstance().build("/works/WorksActivity").navigation(this)
        }
        rightConstraintLayout.setOnClickListenerWithEffect {
            XLog.d(TAG, "poemCardImageView click")
            //跳转到诗词卡牌页面
            ARouter.getInstance().build("/card/CardActivity").navigation(this)
        }
        commonBack.setOnClickListenerWithEffect {
            XLog.d(TAG, "commonBack click")
            onBackPressed()
        }
        // The tap listener is attached only when the signed-in user's account contains "122"; with
        // no user info or no account, the background ignores taps.
        AuthManager.instance.userInfo?.let { userInfo ->
            if (userInfo.account?.contains("122") == true) {
                personalBgImageView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        continuousClick()
                    }
                })
            }
        }
    }

    // Uptime of the last five taps, oldest at index 0 and newest at the end; a zero means no tap
    // has been recorded in that slot yet.
    private var clickTimestamps = LongArray(5)
    private val clickCountTarget = 5
    private val clickWindowMillis = 2000L

    //2秒内连续点击5次切换跳过模式
    private fun continuousClick() {
        for (i in clickTimestamps) {
            XLog.d(TAG, i.toString())
        }
        // Shifts every timestamp one slot toward index 0 and drops the oldest, freeing the last
        // slot for the current tap.
        clickTimestamps.copyInto(clickTimestamps, startIndex = 1, endIndex = clickTimestamps.size)
        clickTimestamps[clickTimestamps.size - 1] = SystemClock.uptimeMillis()
        // Fires when the oldest of the five taps is at most two seconds old. For taps at 0, 400,
        // 800, 1200 and 1600 ms, the check is 0 >= 1600 - 2000 = -400, so the toggle runs.
        if (clickTimestamps[0] >= SystemClock.uptimeMillis() - clickWindowMillis) {
            // Clearing the history means the next toggle needs five fresh taps, instead of firing
            // again on every further tap.
            clickTimestamps = LongArray(clickCountTarget)
            // The account check is repeated here, so nothing toggles if the signed-in user has
            // changed since the listener was attached.
            AuthManager.instance.userInfo?.let { userInfo ->
                if (userInfo.account?.contains("122") == true) {
                    val isSkip = AppConfigManager.isAudit
                    if (isSkip) {
                        AppConfigManager.isAudit = false
                        hotVersionInfoLayout.visibility = View.GONE
                        showToastOnTop("跳过模式关闭！！！")
                    } else {
                        AppConfigManager.isAudit = true
                        showHotVersionInfo()
                        showToastOnTop("跳过模式开启！！！")
                    }
                }
            }
        }
    }

    private fun showHotVersionInfo() {
        hotVersionInfoLayout.visibility = View.VISIBLE
        val mmkv = MMKV.mmkvWithID("ResVersionInfo")
        val payweb = mmkv.decodeString("gushi_payweb")
        val memory = mmkv.decodeString("gushi_memory")
        val reviewClass = mmkv.decodeString("gushi_reviewclass")
        val gamehall = mmkv.decodeString("gushi_gamehall")
        val voiceRecognition = mmkv.decodeString("gushi_voice")
        val readPoem = mmkv.decodeString("gushi_readpoem")
        val interaction = mmkv.decodeString("gushi_interaction")
        val memory3D = mmkv.decodeString("gushi_memory_3d")
        val customer = mmkv.decodeString("gushi_customer")
        // The nine values are shown one per line in this fixed order.
        hotVersionInfo.text = "$payweb\n$memory\n$reviewClass\n$gamehall\n$voiceRecognition\n$readPoem\n$interaction\n$memory3D\n$customer\n"
    }

    companion object {
        const val TAG = "PersonalCenterActivity"
    }
}
