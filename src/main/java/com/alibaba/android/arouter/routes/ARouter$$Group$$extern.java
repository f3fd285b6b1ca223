/*
 * Adds the two activity routes of the "extern" group to the given route map. Entries are keyed by
 * mixed-case path and point at classes in a separate package from most other groups.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ixtavan.maodou.extern_course.ui.ExternCourseActivity;
import com.ixtavan.maodou.extern_course.ui.ExternSessionActivity;

import java.util.Map;

public class ARouter$$Group$$extern implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key "/extern/ExternCourseActivity" differs only in case from the stored path
    // "/extern/externcourseactivity", so a caller must use the mixed-case form to hit this map
    // entry.
    atlas.put("/extern/ExternCourseActivity", RouteMeta.build(RouteType.ACTIVITY, ExternCourseActivity.class, "/extern/externcourseactivity", "extern", null, -1, Integer.MIN_VALUE));
    atlas.put("/extern/ExternSessionActivity", RouteMeta.build(RouteType.ACTIVITY, ExternSessionActivity.class, "/extern/externsessionactivity", "extern", null, -1, Integer.MIN_VALUE));
  }
}
