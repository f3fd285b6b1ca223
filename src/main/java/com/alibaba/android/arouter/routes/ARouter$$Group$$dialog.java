/*
 * Registers the "dialog" group: loadInto puts 51 entries into the router's route table. Every
 * entry is typed FRAGMENT with group "dialog", a null parameter-type map, priority -1 and extra
 * Integer.MIN_VALUE. Navigating to any of these paths therefore yields a new instance of the
 * target class for the caller to show, rather than starting an activity. The 51 keys point at 49
 * classes, because two classes are each reachable under two keys. The method only adds to the map
 * and never reads or clears it.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.dialog.AchievementDialogFragment;
import com.baijiahulian.maodou.dialog.AddClassTeacherDialogFragment;
import com.baijiahulian.maodou.dialog.BadgeDialogFragment;
import com.baijiahulian.maodou.dialog.CheckPushDialog;
import com.baijiahulian.maodou.dialog.CouponDialogFragment;
import com.baijiahulian.maodou.dialog.CourseCustomDialogFragment;
import com.baijiahulian.maodou.dialog.CourseModeSelectDialogFragment;
import com.baijiahulian.maodou.dialog.CustomerServiceDialogFragment;
import com.baijiahulian.maodou.dialog.DeleteAccountDialog;
import com.baijiahulian.maodou.dialog.GetCourseTestDialogFragment;
import com.baijiahulian.maodou.dialog.HelpDialogFragment;
import com.baijiahulian.maodou.dialog.ImgDialogFragment;
import com.baijiahulian.maodou.dialog.InviteCourseDialog;
import com.baijiahulian.maodou.dialog.LevelChangeDialogFragment;
import com.baijiahulian.maodou.dialog.LevelChangePoemDialogFragment;
import com.baijiahulian.maodou.dialog.MaodouAppUpgradeDialogFragment;
import com.baijiahulian.maodou.dialog.PayCancelDialogFragment;
import com.baijiahulian.maodou.dialog.PayDialogFragment;
import com.baijiahulian.maodou.dialog.PayStayDetailDialogFragment;
import com.baijiahulian.maodou.dialog.PermissionDialogFragment;
import com.baijiahulian.maodou.dialog.PhoneNumberDialogFragment;
import com.baijiahulian.maodou.dialog.PhoneNumberHasBindDialogFragment;
import com.baijiahulian.maodou.dialog.PictureClickPromptFragment;
import com.baijiahulian.maodou.dialog.PosterCenterStainDialog;
import com.baijiahulian.maodou.dialog.PrivateInfoChangeDialogFragment;
import com.baijiahulian.maodou.dialog.PrivateProtocolDialogFragment;
import com.baijiahulian.maodou.dialog.RecordResultShareDialog;
import com.baijiahulian.maodou.dialog.ReviewConsolidateDialogFragment;
import com.baijiahulian.maodou.dialog.RouteDialogFragment;
import com.baijiahulian.maodou.dialog.SetRecordTimeDialog;
import com.baijiahulian.maodou.dialog.SharePoemCardRetainDialogFragment;
import com.baijiahulian.maodou.dialog.SplashADDialogFragment;
import com.baijiahulian.maodou.dialog.StageStudyReportRetainDialog;
import com.baijiahulian.maodou.dialog.StayAfterClassDialogFragment;
import com.baijiahulian.maodou.dialog.StudyReportCommonRetainDialog;
import com.baijiahulian.maodou.dialog.StudyReportGuideDialog;
import com.baijiahulian.maodou.dialog.StudyReportRetainDialog;
import com.baijiahulian.maodou.dialog.ThinkTankDialogFragment;
import com.baijiahulian.maodou.dialog.TransIntroShareSuccessDialog;
import com.baijiahulian.maodou.dialog.TransferIntroductionDialogFragment;
import com.baijiahulian.maodou.dialog.UnlockCourseDialogFragment;
import com.baijiahulian.maodou.dialog.UnlockCourseTestDialogFragment;
import com.baijiahulian.maodou.dialog.VerificationPoemDialogFragment;
import com.baijiahulian.maodou.dialog.VerificationRouteDialogFragment;
import com.baijiahulian.maodou.dialog.VipInviteDoingFragment;
import com.baijiahulian.maodou.dialog.VipInviteSuccessFragment;
import com.baijiahulian.maodou.dialog.WeChatNoticeDialogFragment;
import com.baijiahulian.maodou.dialog.WeiXinScanDialogFragment;
import com.baijiahulian.maodou.extend.dialog.ExtendPoemExplainDialog;

import java.util.Map;

/**
 * The group appears twice on each entry: as the fourth build argument and as the first segment of
 * the path. Both read "dialog" on every entry here, and a new entry must keep them in step.
 */
public class ARouter$$Group$$dialog implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key ends in "AchievementDialog" while the class is AchievementDialogFragment, so keys in
    // this group are not always the class name. Callers must use the key exactly as written, case
    // included, because the map is looked up by this string and not by the lowercased path inside
    // RouteMeta.
    atlas.put("/dialog/AchievementDialog", RouteMeta.build(RouteType.FRAGMENT, AchievementDialogFragment.class, "/dialog/achievementdialog", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/AddClassTeacherDialogFragment", RouteMeta.build(RouteType.FRAGMENT, AddClassTeacherDialogFragment.class, "/dialog/addclassteacherdialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    // The upgrade dialog the home, the picture home and the parent centre open by this name is MaodouAppUpgradeDialogFragment.
    atlas.put("/dialog/AppUpgradeDialogFragment", RouteMeta.build(RouteType.FRAGMENT, MaodouAppUpgradeDialogFragment.class, "/dialog/appupgradedialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/BadgeDialogFragment", RouteMeta.build(RouteType.FRAGMENT, BadgeDialogFragment.class, "/dialog/badgedialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    // CheckPushDialog is registered as FRAGMENT like the entries named "DialogFragment". The
    // router builds a FRAGMENT target through its public no-argument constructor, so a target
    // class without one fails when navigated to, not when this table is loaded.
    atlas.put("/dialog/CheckPushDialog", RouteMeta.build(RouteType.FRAGMENT, CheckPushDialog.class, "/dialog/checkpushdialog", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/CouponDialogFragment", RouteMeta.build(RouteType.FRAGMENT, CouponDialogFragment.class, "/dialog/coupondialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/CourseCustomDialogFragment", RouteMeta.build(RouteType.FRAGMENT, CourseCustomDialogFragment.class, "/dialog/coursecustomdialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/CourseModeSelectDialogFragment", RouteMeta.build(RouteType.FRAGMENT, CourseModeSelectDialogFragment.class, "/dialog/coursemodeselectdialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/CustomerServiceDialogFragment", RouteMeta.build(RouteType.FRAGMENT, CustomerServiceDialogFragment.class, "/dialog/customerservicedialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/DeleteAccountDialog", RouteMeta.build(RouteType.FRAGMENT, DeleteAccountDialog.class, "/dialog/deleteaccountdialog", "dialog", null, -1, Integer.MIN_VALUE));
    // ExtendPoemExplainDialog comes from a different package than the other targets. It still
    // belongs to this group, because the group is set by the path and the group argument, not by
    // the package of the class.
    atlas.put("/dialog/ExtendPoemExplainDialog", RouteMeta.build(RouteType.FRAGMENT, ExtendPoemExplainDialog.class, "/dialog/extendpoemexplaindialog", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/GetCourseTestDialogFragment", RouteMeta.build(RouteType.FRAGMENT, GetCourseTestDialogFragment.class, "/dialog/getcoursetestdialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/HelpDialogFragment", RouteMeta.build(RouteType.FRAGMENT, HelpDialogFragment.class, "/dialog/helpdialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/ImgDialogFragment", RouteMeta.build(RouteType.FRAGMENT, ImgDialogFragment.class, "/dialog/imgdialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/InviteCourseDialog", RouteMeta.build(RouteType.FRAGMENT, InviteCourseDialog.class, "/dialog/invitecoursedialog", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/LevelChangeDialogFragment", RouteMeta.build(RouteType.FRAGMENT, LevelChangeDialogFragment.class, "/dialog/levelchangedialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/LevelChangePoemDialogFragment", RouteMeta.build(RouteType.FRAGMENT, LevelChangePoemDialogFragment.class, "/dialog/levelchangepoemdialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    // This is the same class as the "/dialog/AppUpgradeDialogFragment" entry above, under a second
    // key. The two entries hold separate RouteMeta objects with different stored paths. Changing
    // the class behind one key without the other would make the two paths open different dialogs.
    atlas.put("/dialog/MaodouAppUpgradeDialogFragment", RouteMeta.build(RouteType.FRAGMENT, MaodouAppUpgradeDialogFragment.class, "/dialog/maodouappupgradedialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/PayCancelDialogFragment", RouteMeta.build(RouteType.FRAGMENT, PayCancelDialogFragment.class, "/dialog/paycanceldialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/PayDialogFragment", RouteMeta.build(RouteType.FRAGMENT, PayDialogFragment.class, "/dialog/paydialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/PayStayDetailDialogFragment", RouteMeta.build(RouteType.FRAGMENT, PayStayDetailDialogFragment.class, "/dialog/paystaydetaildialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/PermissionDialogFragment", RouteMeta.build(RouteType.FRAGMENT, PermissionDialogFragment.class, "/dialog/permissiondialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/PhoneNumberDialogFragment", RouteMeta.build(RouteType.FRAGMENT, PhoneNumberDialogFragment.class, "/dialog/phonenumberdialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    // This key begins with the text of the PhoneNumberDialogFragment key on the line above. Map
    // lookup compares whole keys, so that shorter key never resolves to this class.
    atlas.put("/dialog/PhoneNumberHasBindDialogFragment", RouteMeta.build(RouteType.FRAGMENT, PhoneNumberHasBindDialogFragment.class, "/dialog/phonenumberhasbinddialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/PictureClickPromptFragment", RouteMeta.build(RouteType.FRAGMENT, PictureClickPromptFragment.class, "/dialog/pictureclickpromptfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/PosterCenterStainDialog", RouteMeta.build(RouteType.FRAGMENT, PosterCenterStainDialog.class, "/dialog/postercenterstaindialog", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/PrivateInfoChangeDialogFragment", RouteMeta.build(RouteType.FRAGMENT, PrivateInfoChangeDialogFragment.class, "/dialog/privateinfochangedialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/PrivateProtocolDialogFragment", RouteMeta.build(RouteType.FRAGMENT, PrivateProtocolDialogFragment.class, "/dialog/privateprotocoldialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    // RecordResultShareDialog is a FRAGMENT here, while the record result screens in the "course"
    // group are ACTIVITY routes. Navigating to this path returns an instance; navigating to those
    // starts an activity.
    atlas.put("/dialog/RecordResultShareDialog", RouteMeta.build(RouteType.FRAGMENT, RecordResultShareDialog.class, "/dialog/recordresultsharedialog", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/ReviewConsolidateDialogFragment", RouteMeta.build(RouteType.FRAGMENT, ReviewConsolidateDialogFragment.class, "/dialog/reviewconsolidatedialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/SetRecordTimeDialog", RouteMeta.build(RouteType.FRAGMENT, SetRecordTimeDialog.class, "/dialog/setrecordtimedialog", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/SharePoemCardRetainDialogFragment", RouteMeta.build(RouteType.FRAGMENT, SharePoemCardRetainDialogFragment.class, "/dialog/sharepoemcardretaindialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    // The key "/dialog/SplashADDialog" drops the "Fragment" suffix of SplashADDialogFragment. Its
    // stored path, "/dialog/splashaddialog", lowercases every letter, including the "AD".
    atlas.put("/dialog/SplashADDialog", RouteMeta.build(RouteType.FRAGMENT, SplashADDialogFragment.class, "/dialog/splashaddialog", "dialog", null, -1, Integer.MIN_VALUE));
    // StageStudyReportRetainDialog, StudyReportCommonRetainDialog and StudyReportRetainDialog are
    // three separate classes under three separate keys. None of them is an alias of another.
    atlas.put("/dialog/StageStudyReportRetainDialog", RouteMeta.build(RouteType.FRAGMENT, StageStudyReportRetainDialog.class, "/dialog/stagestudyreportretaindialog", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/StayAfterClassDialogFragment", RouteMeta.build(RouteType.FRAGMENT, StayAfterClassDialogFragment.class, "/dialog/stayafterclassdialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/StudyReportCommonRetainDialog", RouteMeta.build(RouteType.FRAGMENT, StudyReportCommonRetainDialog.class, "/dialog/studyreportcommonretaindialog", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/StudyReportGuideDialog", RouteMeta.build(RouteType.FRAGMENT, StudyReportGuideDialog.class, "/dialog/studyreportguidedialog", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/StudyReportRetainDialog", RouteMeta.build(RouteType.FRAGMENT, StudyReportRetainDialog.class, "/dialog/studyreportretaindialog", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/ThinkTankDialogFragment", RouteMeta.build(RouteType.FRAGMENT, ThinkTankDialogFragment.class, "/dialog/thinktankdialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/TransIntroShareSuccessDialog", RouteMeta.build(RouteType.FRAGMENT, TransIntroShareSuccessDialog.class, "/dialog/transintrosharesuccessdialog", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/TransferIntroductionDialogFragment", RouteMeta.build(RouteType.FRAGMENT, TransferIntroductionDialogFragment.class, "/dialog/transferintroductiondialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/UnlockCourseDialogFragment", RouteMeta.build(RouteType.FRAGMENT, UnlockCourseDialogFragment.class, "/dialog/unlockcoursedialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/UnlockCourseTestDialogFragment", RouteMeta.build(RouteType.FRAGMENT, UnlockCourseTestDialogFragment.class, "/dialog/unlockcoursetestdialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    // The parent gate the home and the picture home open by this name is VerificationPoemDialogFragment.
    atlas.put("/dialog/VerificationDialogFragment", RouteMeta.build(RouteType.FRAGMENT, VerificationPoemDialogFragment.class, "/dialog/verificationdialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    // This is the second key for VerificationPoemDialogFragment, paired with
    // "/dialog/VerificationDialogFragment" above. The stored paths differ
    // ("verificationdialogfragment" against "verificationpoemdialogfragment"), so the two
    // RouteMeta objects share only the target class.
    atlas.put("/dialog/VerificationPoemDialogFragment", RouteMeta.build(RouteType.FRAGMENT, VerificationPoemDialogFragment.class, "/dialog/verificationpoemdialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    // VipInviteDoingFragment and VipInviteSuccessFragment have no "Dialog" in their names, but
    // they are registered as FRAGMENT in this group like the rest.
    atlas.put("/dialog/VipInviteDoingFragment", RouteMeta.build(RouteType.FRAGMENT, VipInviteDoingFragment.class, "/dialog/vipinvitedoingfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/VipInviteSuccessFragment", RouteMeta.build(RouteType.FRAGMENT, VipInviteSuccessFragment.class, "/dialog/vipinvitesuccessfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/WeChatNoticeDialogFragment", RouteMeta.build(RouteType.FRAGMENT, WeChatNoticeDialogFragment.class, "/dialog/wechatnoticedialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/WeiXinScanDialogFragment", RouteMeta.build(RouteType.FRAGMENT, WeiXinScanDialogFragment.class, "/dialog/weixinscandialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    // The keys run in ascending character-code order, so "/dialog/routeDialog" comes after
    // "/dialog/WeiXinScanDialogFragment": 'r' is 0x72 and 'W' is 0x57. The order does not affect
    // map lookups. It matters only if two puts share a key, where the later one wins.
    atlas.put("/dialog/routeDialog", RouteMeta.build(RouteType.FRAGMENT, RouteDialogFragment.class, "/dialog/routedialog", "dialog", null, -1, Integer.MIN_VALUE));
    // The key "verifiRouteDialog" differs from the class name VerificationRouteDialogFragment. The
    // stored path "/dialog/verifiroutedialog" is this key lowercased, and the key itself must be
    // used exactly as written.
    atlas.put("/dialog/verifiRouteDialog", RouteMeta.build(RouteType.FRAGMENT, VerificationRouteDialogFragment.class, "/dialog/verifiroutedialog", "dialog", null, -1, Integer.MIN_VALUE));
  }
}
