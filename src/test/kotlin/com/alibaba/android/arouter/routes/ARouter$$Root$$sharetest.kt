package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.baijiahulian.maodou.dialog.GetCourseTestDialogFragment
import com.baijiahulian.maodou.dialog.ImgDialogFragment
import com.baijiahulian.maodou.dialog.MaodouAppUpgradeDialogFragment
import com.baijiahulian.maodou.dialog.PictureClickPromptFragment
import com.baijiahulian.maodou.dialog.PosterCenterStainDialog
import com.baijiahulian.maodou.dialog.RecordResultShareDialog
import com.baijiahulian.maodou.dialog.RouteDialogFragment
import com.baijiahulian.maodou.dialog.SplashADDialogFragment
import com.baijiahulian.maodou.dialog.StageStudyReportRetainDialog
import com.baijiahulian.maodou.dialog.StudyReportCommonRetainDialog
import com.baijiahulian.maodou.dialog.TransIntroShareSuccessDialog
import com.baijiahulian.maodou.dialog.TransferIntroductionDialogFragment
import com.baijiahulian.maodou.dialog.UnlockCourseDialogFragment
import com.baijiahulian.maodou.dialog.VerificationPoemDialogFragment

/**
 * For the tests, until the app's route tables come into the build: dialogs of group "dialog" (the
 * invite page's three, the picture book's prompt, the home's popups and gate, the server popup,
 * the splash ad, the upgrade dialog, the study reports' retain dialogs), as
 * ARouter$$Group$$dialog has them. Steps aside once that table is built.
 */
class `ARouter$$Root$$sharetest` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        val built = try {
            Class.forName("com.alibaba.android.arouter.routes.ARouter\$\$Group\$\$dialog")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
        if (!built) {
            routes["dialog"] = `ARouter$$Group$$sharetest`::class.java
        }
    }
}

class `ARouter$$Group$$sharetest` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/dialog/PosterCenterStainDialog"] = RouteMeta.build(RouteType.FRAGMENT, PosterCenterStainDialog::class.java,
            "/dialog/postercenterstaindialog", "dialog", null, -1, Int.MIN_VALUE)
        atlas["/dialog/TransIntroShareSuccessDialog"] = RouteMeta.build(RouteType.FRAGMENT, TransIntroShareSuccessDialog::class.java,
            "/dialog/transintrosharesuccessdialog", "dialog", null, -1, Int.MIN_VALUE)
        atlas["/dialog/TransferIntroductionDialogFragment"] = RouteMeta.build(RouteType.FRAGMENT, TransferIntroductionDialogFragment::class.java,
            "/dialog/transferintroductiondialogfragment", "dialog", null, -1, Int.MIN_VALUE)
        // the picture book's read-ticket prompt
        atlas["/dialog/PictureClickPromptFragment"] = RouteMeta.build(RouteType.FRAGMENT, PictureClickPromptFragment::class.java,
            "/dialog/pictureclickpromptfragment", "dialog", null, -1, Int.MIN_VALUE)
        // the home's course popups and its parent gate
        atlas["/dialog/UnlockCourseDialogFragment"] = RouteMeta.build(RouteType.FRAGMENT, UnlockCourseDialogFragment::class.java,
            "/dialog/unlockcoursedialogfragment", "dialog", null, -1, Int.MIN_VALUE)
        atlas["/dialog/ImgDialogFragment"] = RouteMeta.build(RouteType.FRAGMENT, ImgDialogFragment::class.java,
            "/dialog/imgdialogfragment", "dialog", null, -1, Int.MIN_VALUE)
        atlas["/dialog/GetCourseTestDialogFragment"] = RouteMeta.build(RouteType.FRAGMENT, GetCourseTestDialogFragment::class.java,
            "/dialog/getcoursetestdialogfragment", "dialog", null, -1, Int.MIN_VALUE)
        atlas["/dialog/VerificationDialogFragment"] = RouteMeta.build(RouteType.FRAGMENT, VerificationPoemDialogFragment::class.java,
            "/dialog/verificationdialogfragment", "dialog", null, -1, Int.MIN_VALUE)
        // the recorded work's share popup
        atlas["/dialog/RecordResultShareDialog"] = RouteMeta.build(RouteType.FRAGMENT, RecordResultShareDialog::class.java,
            "/dialog/recordresultsharedialog", "dialog", null, -1, Int.MIN_VALUE)
        // the server popup, the splash ad and the upgrade dialog
        atlas["/dialog/routeDialog"] = RouteMeta.build(RouteType.FRAGMENT, RouteDialogFragment::class.java,
            "/dialog/routedialog", "dialog", null, -1, Int.MIN_VALUE)
        atlas["/dialog/SplashADDialog"] = RouteMeta.build(RouteType.FRAGMENT, SplashADDialogFragment::class.java,
            "/dialog/splashaddialog", "dialog", null, -1, Int.MIN_VALUE)
        atlas["/dialog/AppUpgradeDialogFragment"] = RouteMeta.build(RouteType.FRAGMENT, MaodouAppUpgradeDialogFragment::class.java,
            "/dialog/appupgradedialogfragment", "dialog", null, -1, Int.MIN_VALUE)
        // the study reports' retain dialogs
        atlas["/dialog/StageStudyReportRetainDialog"] = RouteMeta.build(RouteType.FRAGMENT, StageStudyReportRetainDialog::class.java,
            "/dialog/stagestudyreportretaindialog", "dialog", null, -1, Int.MIN_VALUE)
        atlas["/dialog/StudyReportCommonRetainDialog"] = RouteMeta.build(RouteType.FRAGMENT, StudyReportCommonRetainDialog::class.java,
            "/dialog/studyreportcommonretaindialog", "dialog", null, -1, Int.MIN_VALUE)
    }
}
