/*
 * Collects a child's name and moves on to the age screen. onCreate wires a text watcher that
 * enables the OK button only while the field has text, plays a guide audio clip and reports a
 * page-view event. Tapping OK reports a second event and calls goNext, which writes the text into
 * the AuthManager user info, opens the age screen and closes this one. Back presses do nothing, so
 * the OK button is the only way forward.
 */
package com.baijiahulian.maodou.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.level.model.SelectLevelViewModel
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.widget.FontTextView

class EditNameActivity : BaseMvvmActivity<SelectLevelViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReportConstants.reportEvent("browse_fill_name_page")
        val inputNameEditText = findViewById<EditText>(R.id.inputNameEditText)
        // Runs on every edit. Typing a first character turns the button coloured and enables it;
        // deleting the last one turns it grey and disables it again.
        inputNameEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!s.isNullOrEmpty()) {
                    findViewById<FontTextView>(R.id.editNameOk).setBackgroundResource(R.drawable.bg_selector_verification)
                    findViewById<FontTextView>(R.id.editNameOk).isEnabled = true
                } else {
                    findViewById<FontTextView>(R.id.editNameOk).setBackgroundResource(R.drawable.bg_selector_verification_gray)
                    findViewById<FontTextView>(R.id.editNameOk).isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // The watcher only fires when the text changes, so the button's starting state for the
        // empty field is set here.
        findViewById<FontTextView>(R.id.editNameOk).isEnabled = false

        findViewById<FontTextView>(R.id.editNameOk).setOnClickListenerWithEffect {
            ReportConstants.reportEvent("fill_name_page_next")
            goNext()
        }

        MediaUtil.playMp3("register_name_guide.mp3", 1)
    }

    private fun goNext() {
        XLog.debug(TAG, "goNext")
        // The watcher checks only for emptiness, so any non-empty text, including spaces, is
        // stored as is.
        val tipsNickname = findViewById<EditText>(R.id.inputNameEditText).text.toString()

        // When userInfo is null the name is not stored, and the setter receives null.
        AuthManager.instance.userInfo?.nickName = tipsNickname

        // The edited object goes back through the userInfo setter, so the change passes through
        // AuthManager, not only the in-place field.
        AuthManager.instance.userInfo = AuthManager.instance.userInfo
        ARouter.getInstance().build("/ui/visitorEditAgeActivity").navigation(this)
        // Finishing after navigation drops this screen from the back stack, so it cannot be
        // returned to.
        finish()
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun getLayout(): Int {
        return R.layout.activity_edit_name
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {
    }


    companion object {
        const val TAG = "EditNameActivity"
    }
}
