/*
 * Registers the "ui" route group with ARouter. loadInto writes one RouteMeta per path into the
 * atlas map the caller passes in, and each entry points at an Activity class. The "ui" entry in
 * ARouter$$Root$$app names this class, so a lookup of a full path such as "/ui/SearchActivity"
 * reaches this table through that root entry. The class keeps no state of its own, and every
 * result lands in the caller's map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.learntools.ui.LearnMainActivity;
import com.baijiahulian.maodou.learntools.ui.LearningActivity;
import com.baijiahulian.maodou.learntools.ui.LearningResultActivity;
import com.baijiahulian.maodou.learntools.ui.PictureHomeActivity;
import com.baijiahulian.maodou.learntools.ui.PictureReadActivity;
import com.baijiahulian.maodou.learntools.ui.PictureReciteActivity;
import com.baijiahulian.maodou.learntools.ui.PictureReciteResultActivity;
import com.baijiahulian.maodou.level.ui.SelectLevelActivity;
import com.baijiahulian.maodou.ui.EditAgeActivity;
import com.baijiahulian.maodou.ui.EditNameActivity;
import com.baijiahulian.maodou.ui.LandscapeWebViewActivity;
import com.baijiahulian.maodou.ui.LoginLeadActivity;
import com.baijiahulian.maodou.ui.LoginPoemTransferActivity;
import com.baijiahulian.maodou.ui.LoginTransferActivity;
import com.baijiahulian.maodou.ui.MaodouLovePoemStudyReportActivity;
import com.baijiahulian.maodou.ui.MaodouLovePoemStudyReportWebViewActivity;
import com.baijiahulian.maodou.ui.ParentCourseActivity;
import com.baijiahulian.maodou.ui.PayWebViewActivity;
import com.baijiahulian.maodou.ui.ProfileActivity;
import com.baijiahulian.maodou.ui.RouteActivity;
import com.baijiahulian.maodou.ui.SearchActivity;
import com.baijiahulian.maodou.ui.SplashActivity;
import com.baijiahulian.maodou.ui.StartingVideoActivity;
import com.baijiahulian.maodou.ui.StudyReportActivity;
import com.baijiahulian.maodou.ui.StudyReportWebViewActivity;
import com.baijiahulian.maodou.ui.TrainingCampActivity;
import com.baijiahulian.maodou.ui.TransferActivity;
import com.baijiahulian.maodou.ui.TryToSeeCourseVideoActivity;
import com.baijiahulian.maodou.ui.VerificationRouteActivity;
import com.baijiahulian.maodou.ui.VerticalScreenWebViewActivity;
import com.baijiahulian.maodou.ui.WatchVideoActivity;
import com.baijiahulian.maodou.ui.transfer_introduction.NewInviteActivity;

import java.util.Map;

public class ARouter$$Group$$ui implements IRouteGroup {
  /**
   * Map.put replaces any value already stored under the same key, so calling this twice on one map
   * still leaves the same 32 entries from this group. The 32 keys here are all distinct, so none
   * overwrites another.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Every entry passes the same arguments in the same order: RouteType.ACTIVITY, the destination
    // class, the lowercased path, the group "ui", no parameter map, and the fixed values -1 and
    // Integer.MIN_VALUE. The map key keeps its mixed case while the stored path is lowercased, so
    // key "/ui/EditNameActivity" stores path "/ui/editnameactivity". A new entry should follow
    // this pattern, and its first path segment must be "ui" to agree with the group argument.
    atlas.put("/ui/EditNameActivity", RouteMeta.build(RouteType.ACTIVITY, EditNameActivity.class, "/ui/editnameactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/LandscapeWebViewActivity", RouteMeta.build(RouteType.ACTIVITY, LandscapeWebViewActivity.class, "/ui/landscapewebviewactivity", "ui", null, -1, Integer.MIN_VALUE));
    // The class comes from a package outside the ui package, yet it sits in this group, because
    // the group follows the path's first segment and not the class's package.
    atlas.put("/ui/LearnMainActivity", RouteMeta.build(RouteType.ACTIVITY, LearnMainActivity.class, "/ui/learnmainactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/LearningResultActivity", RouteMeta.build(RouteType.ACTIVITY, LearningResultActivity.class, "/ui/learningresultactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/LoginLeadActivity", RouteMeta.build(RouteType.ACTIVITY, LoginLeadActivity.class, "/ui/loginleadactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/LoginPoemTransferActivity", RouteMeta.build(RouteType.ACTIVITY, LoginPoemTransferActivity.class, "/ui/loginpoemtransferactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/LoginTransferActivity", RouteMeta.build(RouteType.ACTIVITY, LoginTransferActivity.class, "/ui/logintransferactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/MaodouLovePoemStudyReportActivity", RouteMeta.build(RouteType.ACTIVITY, MaodouLovePoemStudyReportActivity.class, "/ui/maodoulovepoemstudyreportactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/MaodouLovePoemStudyReportWebViewActivity", RouteMeta.build(RouteType.ACTIVITY, MaodouLovePoemStudyReportWebViewActivity.class, "/ui/maodoulovepoemstudyreportwebviewactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/ParentCourseActivity", RouteMeta.build(RouteType.ACTIVITY, ParentCourseActivity.class, "/ui/parentcourseactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/PayWebViewActivity", RouteMeta.build(RouteType.ACTIVITY, PayWebViewActivity.class, "/ui/paywebviewactivity", "ui", null, -1, Integer.MIN_VALUE));
    // The key does not match the class name: "/ui/PictureReadingActivity" opens
    // PictureReadActivity, so callers must use this exact key and cannot derive it from the class.
    atlas.put("/ui/PictureReadingActivity", RouteMeta.build(RouteType.ACTIVITY, PictureReadActivity.class, "/ui/picturereadingactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/PictureReciteActivity", RouteMeta.build(RouteType.ACTIVITY, PictureReciteActivity.class, "/ui/picturereciteactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/PictureReciteResultActivity", RouteMeta.build(RouteType.ACTIVITY, PictureReciteResultActivity.class, "/ui/picturereciteresultactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/ProfileActivity", RouteMeta.build(RouteType.ACTIVITY, ProfileActivity.class, "/ui/profileactivity", "ui", null, -1, Integer.MIN_VALUE));
    // "/ui/ReciteActivity" resolves to LearningActivity, not to a class named after the key;
    // renaming either side breaks only what depends on that side.
    atlas.put("/ui/ReciteActivity", RouteMeta.build(RouteType.ACTIVITY, LearningActivity.class, "/ui/reciteactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/RouteActivity", RouteMeta.build(RouteType.ACTIVITY, RouteActivity.class, "/ui/routeactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/SearchActivity", RouteMeta.build(RouteType.ACTIVITY, SearchActivity.class, "/ui/searchactivity", "ui", null, -1, Integer.MIN_VALUE));
    // SelectLevelActivity lives in a separate level package but is still reached under "/ui/", for
    // the same reason as the learntools classes.
    atlas.put("/ui/SelectLevelActivity", RouteMeta.build(RouteType.ACTIVITY, SelectLevelActivity.class, "/ui/selectlevelactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/SplashActivity", RouteMeta.build(RouteType.ACTIVITY, SplashActivity.class, "/ui/splashactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/StartingVideoActivity", RouteMeta.build(RouteType.ACTIVITY, StartingVideoActivity.class, "/ui/startingvideoactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/StudyReportActivity", RouteMeta.build(RouteType.ACTIVITY, StudyReportActivity.class, "/ui/studyreportactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/StudyReportWebViewActivity", RouteMeta.build(RouteType.ACTIVITY, StudyReportWebViewActivity.class, "/ui/studyreportwebviewactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/TrainingCampActivity", RouteMeta.build(RouteType.ACTIVITY, TrainingCampActivity.class, "/ui/trainingcampactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/TransferActivity", RouteMeta.build(RouteType.ACTIVITY, TransferActivity.class, "/ui/transferactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/TryToSeeCourseVideoActivity", RouteMeta.build(RouteType.ACTIVITY, TryToSeeCourseVideoActivity.class, "/ui/trytoseecoursevideoactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/VerificationRouteActivity", RouteMeta.build(RouteType.ACTIVITY, VerificationRouteActivity.class, "/ui/verificationrouteactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/WatchVideoActivity", RouteMeta.build(RouteType.ACTIVITY, WatchVideoActivity.class, "/ui/watchvideoactivity", "ui", null, -1, Integer.MIN_VALUE));
    // The key is already lowercase, so the key and the stored path are the same string here,
    // unlike most entries above.
    atlas.put("/ui/picturehome", RouteMeta.build(RouteType.ACTIVITY, PictureHomeActivity.class, "/ui/picturehome", "ui", null, -1, Integer.MIN_VALUE));
    // This is the only path with three segments; the group is still "ui", taken from the first
    // segment, and the key says InviteActivity while the destination is NewInviteActivity.
    atlas.put("/ui/transfer_introduction/InviteActivity", RouteMeta.build(RouteType.ACTIVITY, NewInviteActivity.class, "/ui/transfer_introduction/inviteactivity", "ui", null, -1, Integer.MIN_VALUE));
    // The key here is lowercase too and drops the Activity suffix, so it cannot be derived from
    // VerticalScreenWebViewActivity.
    atlas.put("/ui/verticalscreenwebview", RouteMeta.build(RouteType.ACTIVITY, VerticalScreenWebViewActivity.class, "/ui/verticalscreenwebview", "ui", null, -1, Integer.MIN_VALUE));
    // The key begins with "visitor" but opens EditAgeActivity, while the separate
    // "/ui/EditNameActivity" route has no such prefix; the lowercased stored path is
    // "/ui/visitoreditageactivity".
    atlas.put("/ui/visitorEditAgeActivity", RouteMeta.build(RouteType.ACTIVITY, EditAgeActivity.class, "/ui/visitoreditageactivity", "ui", null, -1, Integer.MIN_VALUE));
  }
}
