/*
 * Hosts a route dialog on a full-screen, keep-screen-on window. It reads a CommonPopWindow passed
 * as the "route" extra and converts it with CommonRouteDialogBean.CONVERTER. It then gets a
 * DialogFragment from the ARouter path "/dialog/routeDialog" and shows it. Without the extra, the
 * activity finishes at once.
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

class RouteActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        XLog.d("RouteActivity", "onCreate")
        // The window flags are set before super.onCreate and setContentView, so the first layout
        // is already full-screen with the screen kept on.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route)
        val data = intent.getSerializableExtra("route")
        if (data != null) {
            // The cast assumes the extra is a CommonPopWindow; any other Serializable throws
            // ClassCastException.
            val canBuyBean = data as CommonPopWindow
            // navigation returns a nullable Any; a null result or a non-DialogFragment result
            // makes this cast throw.
            val dialog = ARouter.getInstance().build("/dialog/routeDialog")
                .withSerializable(
                    "can_buy_bean",
                    CommonRouteDialogBean.CONVERTER.convert(
                        canBuyBean
                    )
                )
                .navigation(this@RouteActivity) as DialogFragment
            dialog.show(supportFragmentManager, "commonDialogFragment")
            // Passes the same dialog, manager and tag to GrowingIO's VdsAgent after the real show
            // call.
            VdsAgent.showDialogFragment(dialog, supportFragmentManager, "commonDialogFragment")
        } else {
            // With no route payload there is nothing to display, so the activity closes
            // immediately.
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
