/*
 * Shows the result screen after an extend learning session and lets the user repeat it or leave.
 * onCreate first reads the picture model, learn type and session from the launching intent into
 * fields that keep their defaults when an extra is absent, then wires the two buttons. The "again"
 * button passes those same three values to "/extend/ExtendLearningActivity" through ARouter and
 * closes this screen, so parseIntent must run before any click.
 */
package com.baijiahulian.maodou.extend.ui

import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.data.Session2
import com.baijiahulian.maodou.data.vo.PictureModel
import com.baijiahulian.maodou.widget.FontTextView

class ExtendLearningResultActivity : BaseActivity() {

    /**
     * Stays -1 when the intent has no "learn_type" extra, and is then passed on unchanged on
     * retry.
     */
    private var learnType: Int = -1
    private var session: Session2 = Session2()
    private var model: PictureModel = PictureModel()

    companion object {
        const val TAG = "LearningResultActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseIntent()
        initListener()
    }

    private fun parseIntent() {
        // A Serializable of another type under this key makes the cast throw ClassCastException.
        intent.getSerializableExtra("pictureModel")?.let {
            model = it as PictureModel
            XLog.debug(TAG, "model:$model")
        }

        learnType = intent.getIntExtra("learn_type", -1)
        XLog.debug(TAG, "learnType:$learnType")

        intent.getSerializableExtra("session")?.let {
            session = it as Session2
            XLog.debug(TAG, "session:$session")
        }

    }


    private fun initListener() {

        findViewById<FontTextView>(R.id.againTextView).setOnClickListenerWithEffect {
            ARouter.getInstance().build("/extend/ExtendLearningActivity")
                .withInt("learn_type", learnType)
                .withSerializable("session", session)
                .withSerializable("pictureModel", model)
                .navigation(this)
            // Finishing after navigation removes this result screen, so it does not sit on the
            // back stack under the relaunched learning screen.
            finish()
        }

        findViewById<FontTextView>(R.id.backTextView).setOnClickListenerWithEffect {
            finish()
        }
    }

    override fun getLayout(): Int {
        return R.layout.extend_activity_picture_learn_result
    }
}
