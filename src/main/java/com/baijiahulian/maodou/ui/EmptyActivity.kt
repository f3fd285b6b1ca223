/*
 * Opens, sets its root view fully transparent and finishes at once in onCreate, so it stays on
 * screen only briefly.
 */
package com.baijiahulian.maodou.ui

import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout
import com.ixtavan.ei.common.base.BaseActivity
import com.baijiahulian.maodou.R

class EmptyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // "#00000000" has alpha zero, so the root layout cannot be seen before finish takes
        // effect.
        findViewById<FrameLayout>(R.id.rootLayout).setBackgroundColor(Color.parseColor("#00000000"))
        finish()
    }

    override fun getLayout(): Int {
        return R.layout.activity_transfer
    }
}
