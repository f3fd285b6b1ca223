/*
 * Opens WeChat features from the app: a customer-service chat, or a mini program page. The three
 * mini program overloads differ only in how they pick the mini program's user name and version
 * type. Every launch goes through WeChatApiHolder.api. When WeChat is missing, or after the
 * request is sent on a device isPad judges a tablet, unInstallWXShowQR builds a web URL from the
 * path and shows it in a QR dialog fragment. Closing that dialog posts a CommonBusEvent on the
 * default EventBus through the one shared qrDismissListener.
 */
package com.baijiahulian.maodou.wxapi

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.event_bus.CommonBusEvent
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.DialogFragmentDismissListener
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.common_share.WeChatApiHolder
import com.baijiahulian.maodou.common_share.config.WXConfig
import com.blankj.utilcode.util.ScreenUtils
import org.greenrobot.eventbus.EventBus
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat

object WXSkip {

    /**
     * Every QR dialog this object opens shares this listener; the dismiss code and dialog are
     * ignored, so each dismissal posts the same event.
     */
    private val qrDismissListener = object : DialogFragmentDismissListener {
        override fun onDismiss(code: Int, dialog: DialogInterface) {
            XLog.d("wxskip", "qrDismissListener onDismiss")
            EventBus.getDefault().post(CommonBusEvent(6))
        }
    }

    /**
     * 由屏幕长宽计算出屏幕对角线，对角线 >= 8 视为平板
     */
    fun isPad(): Boolean {
        //宽
        val widthPx = ScreenUtils.getScreenWidth()
        //高
        val heightPx = ScreenUtils.getScreenHeight()
        // X and Y densities are read separately so that each axis is turned into inches with its
        // own dpi.
        val widthDensity = ScreenUtils.getScreenXDpi()
        val heightDensity = ScreenUtils.getScreenYDpi()

        // Pixels divided by dots per inch gives physical inches, e.g. 1200 px at 200 dpi is 6
        // inches.
        val widthRadio = (widthPx * 1.0) / widthDensity

        val heightRadio = (heightPx * 1.0) / heightDensity

        //对角线距离
        val distance = Math.sqrt(Math.pow(widthRadio, 2.0) + Math.pow(heightRadio, 2.0))

        // Continuing the example, a 1600 px height at 200 dpi is 8 inches, so the diagonal is
        // sqrt(36 + 64) = 10 and the device counts as a tablet.
        return distance >= 8
    }


    //发起微信客户聊天，需微信支持该功能的版本
    fun skipToWeChatCustomerService(customerUrl: String) {
        // Both the install check and the API level must pass; a null api makes the level -1, so
        // nothing is sent and there is no toast or QR fallback.
        if (WeChatApiHolder.api?.isWXAppInstalled == true && (WeChatApiHolder.api?.wxAppSupportAPI
                ?: -1) >= 671090490
        ) {
            // corpId comes from WXConfig, while the chat url is the caller's.
            val req = WXOpenCustomerServiceChat.Req().apply {
                corpId = WXConfig.corpId
                url = customerUrl
            }
            WeChatApiHolder.api?.sendReq(req)
        }
    }


    /**
     * 跳转到指定页面，启动小程序
     *
     * @param reqPath String
     * @param miniEnv Int 版本
     * @param miniAppKey String key，为空时使用默认小程序
     * @param act FragmentActivity
     */
    fun skipToWeChatMiniProgram(
        reqPath: String,
        miniEnv: Int,
        miniAppKey: String,
        act: FragmentActivity
    ) {
        XLog.d(
            "skipToWeChatMiniProgram",
            "miniEnv : $miniEnv  miniAppkey: $miniAppKey"
        )

        // Only an explicit true goes on; a null api counts as not installed and falls to the toast
        // and QR branch.
        if (WeChatApiHolder.api?.isWXAppInstalled == true) {
            //尝试调起微信小程序
            val req = WXLaunchMiniProgram.Req().apply {

                //小程序userName
                userName = if (miniAppKey.isEmpty()) {
                    // An empty key falls back to WXConfig.defaultUserName.
                    WXConfig.defaultUserName
                } else {
                    miniAppKey
                }
                // 路径：拉起小程序页面的可带参路径
                path = reqPath

                XLog.d("skipToWeChatMiniProgram", "skipToWeChatMiniProgram reqPath:$reqPath")
                //可选打开 开发版，体验版和正式版
                //0: 正式版；1: 开发版；2: 体验版
                miniprogramType = when (miniEnv) {
                    // Values 0, 1 and 2 pass through unchanged; any other miniEnv, such as 5 or
                    // -1, opens the release version.
                    0 -> 0
                    1 -> 1
                    2 -> 2
                    else -> 0
                }
            }
            // The send result is not checked, so on a tablet the QR dialog also opens whatever
            // WeChat does.
            WeChatApiHolder.api?.sendReq(req)
            if (isPad()) {
                unInstallWXShowQR(reqPath,act)
            }
        } else {
            // After the toast the QR dialog is still tried, but it appears only for paths
            // containing addFriend.
            showToast("您还未安装微信客户端！")
            unInstallWXShowQR(reqPath,act)
        }
    }


    /**
     * 跳转到指定页面，启动小程序,默认正式版
     *
     * @param reqPath String
     * @param act FragmentActivity
     */
    fun skipToWeChatMiniProgram(reqPath: String, act: FragmentActivity) {

        // Same flow as the overload above, with the default mini program and type 0 fixed.
        if (WeChatApiHolder.api?.isWXAppInstalled == true) {
            //尝试调起微信小程序
            val req = WXLaunchMiniProgram.Req().apply {

                //小程序userName
                userName = WXConfig.defaultUserName
                // 路径：拉起小程序页面的可带参路径
                path = reqPath

                XLog.d(
                    "skipToWeChatMiniProgram",
                    "skipToWeChatMiniProgram reqPath:$reqPath"
                )
                //正式版
                miniprogramType = 0
            }
            WeChatApiHolder.api?.sendReq(req)
            if (isPad()) {
                unInstallWXShowQR(reqPath,act)
            }
        } else {
            showToast("您还未安装微信客户端！")
            unInstallWXShowQR(reqPath,act)
        }
    }


    /**
     * The bean supplies user name, path and env directly; unlike the keyed overload, an empty user
     * name is passed on as is.
     */
    fun skipToWeChatMiniProgram(bean: WebCallMiniBean, act: FragmentActivity) {

        if (WeChatApiHolder.api?.isWXAppInstalled == true) {
            //尝试调起微信小程序
            val req = WXLaunchMiniProgram.Req().apply {
                //小程序userName
                userName = bean.userName
                // 路径：拉起小程序页面的可带参路径
                path = bean.path

                //可选打开 开发版，体验版和正式版
                //0: 正式版；1: 开发版；2: 体验版
                when (bean.env) {
                    "trial" -> {
                        // env strings are matched exactly, so "Trial" or any unknown value falls
                        // to the release case.
                        miniprogramType = 2
                    }
                    "develop" -> {
                        miniprogramType = 1
                    }
                    "release" -> {
                        miniprogramType = 0
                    }
                    else -> {
                        miniprogramType = 0
                    }
                }
            }
            // As in the other overloads, the QR fallback is built from bean.path.
            WeChatApiHolder.api?.sendReq(req)
            if (isPad()) {
                unInstallWXShowQR(bean.path,act)
            }
        } else {
            showToast("您还未安装微信客户端！")
            unInstallWXShowQR(bean.path,act)
        }
    }

    /**
     * 未安装微信或平板时展示二维码
     *
     * @param path String
     */
    private fun unInstallWXShowQR(path: String,act: FragmentActivity) {
        // Any other path returns without showing anything.
        if (path.contains("addFriend")) {
            val sb = StringBuilder()
            // Segment 0 is dropped and replaced by the backend base URL and a fixed query, and
            // later segments keep their order.
            path.split("&").forEachIndexed { index, s ->
                if (index == 0) {
                    sb.append(BackendEnv.instance.apiUrl)
                    sb.append("/mp?miniprogrem=poementry&to=addFriend")
                } else {
                    sb.append("&")
                    // Matching is by substring, so any segment containing uid or phone loses its
                    // own value for the signed-in user's, e.g. "pages/a?addFriend&uid=1&x=2"
                    // becomes apiUrl + "/mp?miniprogrem=poementry&to=addFriend&uid=<current
                    // uid>&x=2".
                    if (s.contains("uid")) {
                        sb.append("uid=${AuthManager.instance.userInfo?.uid}")
                    } else if (s.contains("phone")) {
                        sb.append("phone=${AuthManager.instance.userInfo?.phone}")
                    } else {
                        sb.append(s)
                    }
                }
            }
            // No dialog is attached to an activity that is finishing or already destroyed.
            if(!act.isFinishing && !act.isDestroyed){
                XLog.d("wxskip", "qr : $sb")
                // The cast expects the routed fragment to be a BaseDialogFragment; any other type
                // throws ClassCastException here.
                val dialogFragment = ARouter.getInstance()
                    .build("/share/WXQRDialogFragment")
                    .withString("qr_path", sb.toString())
                    .navigation(act) as BaseDialogFragment<*>
                // Set before show so that closing this dialog posts the event.
                dialogFragment.setOnDismissListener(qrDismissListener)
                dialogFragment.show(act.supportFragmentManager, "WXQRDialogFragment")
            }
        }
    }

}
