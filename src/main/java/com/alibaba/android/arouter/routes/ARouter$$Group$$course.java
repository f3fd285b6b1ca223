/*
 * Adds nine course screens to the router's route table, each typed ACTIVITY in group "course", so
 * navigating to one of these paths starts the target activity instead of returning an object.
 * loadInto only writes to the given map: it reads nothing back and returns nothing. All entries
 * share a null parameter-type map, priority -1 and extra Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.course.ActiveRecordResultActivity;
import com.baijiahulian.maodou.course.CourseActivity;
import com.baijiahulian.maodou.course.MaodouLovePoemCourseActivity;
import com.baijiahulian.maodou.course.PersonalCenterActivity;
import com.baijiahulian.maodou.course.ReciteRecordResultActivity;
import com.baijiahulian.maodou.course.RecordResultActivity;
import com.baijiahulian.maodou.course.SessionActivity;
import com.baijiahulian.maodou.course.SmallStageRecordResultActivity;
import com.baijiahulian.maodou.course.VideoRecordResultActivity;

import java.util.Map;

/**
 * The text after the last "$$" in the class name, "course", is the same string passed as the group
 * on every entry here and used as the first path segment of every key.
 */
public class ARouter$$Group$$course implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The build arguments are, in order: route type, target class, the lowercased path, group,
    // parameter types, priority and extra. The map key keeps its capitals, so a caller must use
    // "/course/ActiveRecordResultActivity" exactly as written, because the map is looked up by
    // this key string.
    atlas.put("/course/ActiveRecordResultActivity", RouteMeta.build(RouteType.ACTIVITY, ActiveRecordResultActivity.class, "/course/activerecordresultactivity", "course", null, -1, Integer.MIN_VALUE));
    atlas.put("/course/CourseActivity", RouteMeta.build(RouteType.ACTIVITY, CourseActivity.class, "/course/courseactivity", "course", null, -1, Integer.MIN_VALUE));
    atlas.put("/course/MaodouLovePoemCourseActivity", RouteMeta.build(RouteType.ACTIVITY, MaodouLovePoemCourseActivity.class, "/course/maodoulovepoemcourseactivity", "course", null, -1, Integer.MIN_VALUE));
    atlas.put("/course/PersonalCenterActivity", RouteMeta.build(RouteType.ACTIVITY, PersonalCenterActivity.class, "/course/personalcenteractivity", "course", null, -1, Integer.MIN_VALUE));
    atlas.put("/course/ReciteRecordResultActivity", RouteMeta.build(RouteType.ACTIVITY, ReciteRecordResultActivity.class, "/course/reciterecordresultactivity", "course", null, -1, Integer.MIN_VALUE));
    atlas.put("/course/RecordResultActivity", RouteMeta.build(RouteType.ACTIVITY, RecordResultActivity.class, "/course/recordresultactivity", "course", null, -1, Integer.MIN_VALUE));
    // Map.put replaces the value for a key that is already present. If another entry reused one of
    // these keys, only the class put later would be reachable under it.
    atlas.put("/course/SessionActivity", RouteMeta.build(RouteType.ACTIVITY, SessionActivity.class, "/course/sessionactivity", "course", null, -1, Integer.MIN_VALUE));
    atlas.put("/course/SmallStageRecordResultActivity", RouteMeta.build(RouteType.ACTIVITY, SmallStageRecordResultActivity.class, "/course/smallstagerecordresultactivity", "course", null, -1, Integer.MIN_VALUE));
    atlas.put("/course/VideoRecordResultActivity", RouteMeta.build(RouteType.ACTIVITY, VideoRecordResultActivity.class, "/course/videorecordresultactivity", "course", null, -1, Integer.MIN_VALUE));
  }
}
