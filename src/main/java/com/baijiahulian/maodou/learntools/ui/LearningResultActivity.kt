/*
 * Shows the result screen after a learning session and offers a retry or an exit. parseIntent
 * copies the picture model, learn type and session from the launching intent into fields. The
 * "again" button sends those same three values by ARouter to the recite screen and then closes
 * this screen. The "back" button only closes it. The click handlers read the fields, so
 * parseIntent runs first in onCreate.
 */
package com.baijiahulian.maodou.learntools.ui

import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.data.Session2
import com.baijiahulian.maodou.data.vo.PictureModel
import com.baijiahulian.maodou.widget.FontTextView

class LearningResultActivity : BaseActivity() {


    /**
     * Stays -1 when the intent has no learn_type extra, and is passed on unchanged on retry.
     */
    private var learnType = -1
    /**
     * The default instances remain when the matching extra is absent, so the retry route never
     * gets null for these values.
     */
    private var session = Session2()
    private var model = PictureModel()

    override fun getLayout(): Int {
        return R.layout.activity_picture_learn_result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseIntent()
        initListener()
    }

    private fun parseIntent() {
        intent.apply {
            getSerializableExtra("pictureModel")?.let {
                // The cast throws ClassCastException if the extra under this key is not a
                // PictureModel.
                model = it as PictureModel
                XLog.debug(TAG, "model:$model")
            }
            learnType = getIntExtra("learn_type", -1)
            XLog.debug(TAG, "learnType:$learnType")
            getSerializableExtra("session")?.let {
                session = it as Session2
                XLog.debug(TAG, "session:$session")
            }


        }
    }

    private fun initListener() {
        findViewById<FontTextView>(R.id.againTextView).setOnClickListenerWithEffect {
            // The keys match the ones parseIntent reads, so the recite screen gets the same inputs
            // this screen received.
            ARouter.getInstance().build("/ui/ReciteActivity")
                    .withInt("learn_type", learnType)
                    .withSerializable("session", session)
                    .withSerializable("pictureModel", model)
                    .navigation(this)
            // Finishing after navigating takes this screen off the back stack, so leaving the
            // recite screen does not return here.
            finish()
        }
        findViewById<FontTextView>(R.id.backTextView).setOnClickListenerWithEffect {

            finish()
        }
    }

    companion object {
        const val TAG = "LearningResultActivity"
    }

}
