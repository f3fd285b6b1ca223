/*
 * Works like RouteActivity but opens the ARouter path "/dialog/verifiRouteDialog". It reads a
 * CommonPopWindow from the "route" extra, converts it, and shows the returned DialogFragment on a
 * full-screen, keep-screen-on window. Without the extra it finishes at once. Its logs use the tag
 * "RouteActivity".
 */
package com.baijiahulian.maodou.ui

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.http.CommonPopWindow
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.growingio.android.sdk.autoburry.VdsAgent

class VerificationRouteActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        XLog.d("RouteActivity", "onCreate")
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The flags are applied before super.onCreate, so the window is full-screen from its first
        // layout.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route)
        val data = intent.getSerializableExtra("route")
        if (data != null) {
            // The cast assumes the extra is a CommonPopWindow; other Serializable types throw
            // ClassCastException.
            val canBuyBean = data as CommonPopWindow
            // A null or non-DialogFragment navigation result makes the cast throw.
            val dialog = ARouter.getInstance().build("/dialog/verifiRouteDialog").withSerializable("can_buy_bean", CommonRouteDialogBean.CONVERTER.convert(canBuyBean))
                    .navigation(this@VerificationRouteActivity) as DialogFragment
            dialog.show(supportFragmentManager, "commonDialogFragment")
            // Hands the same dialog and tag to GrowingIO's VdsAgent after showing it.
            VdsAgent.showDialogFragment(dialog, supportFragmentManager, "commonDialogFragment")
        } else {
            // With no route payload the activity has nothing to host and closes.
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        XLog.d("RouteActivity", "onDestroy")
    }

    companion object {
    }
}
