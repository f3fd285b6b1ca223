/*
 * Adds the three activity routes of the "poet" group to the given map. Two of the three keys do
 * not spell their target class names.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.poet.choice.AiPoetCourseSelectActivity;
import com.baijiahulian.maodou.poet.poets.AiPoetsActivity;
import com.baijiahulian.maodou.poet.talk.AIPoetTalkActivity;

import java.util.Map;

public class ARouter$$Group$$poet implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // "/poet/AIPoetActivity" opens AiPoetsActivity, with a plural name and different casing, so
    // the key cannot be derived from the class name.
    atlas.put("/poet/AIPoetActivity", RouteMeta.build(RouteType.ACTIVITY, AiPoetsActivity.class, "/poet/aipoetactivity", "poet", null, -1, Integer.MIN_VALUE));
    atlas.put("/poet/AIPoetTalkActivity", RouteMeta.build(RouteType.ACTIVITY, AIPoetTalkActivity.class, "/poet/aipoettalkactivity", "poet", null, -1, Integer.MIN_VALUE));
    // "/poet/AIPoetThemeActivity" opens AiPoetCourseSelectActivity, a class in the choice package.
    atlas.put("/poet/AIPoetThemeActivity", RouteMeta.build(RouteType.ACTIVITY, AiPoetCourseSelectActivity.class, "/poet/aipoetthemeactivity", "poet", null, -1, Integer.MIN_VALUE));
  }
}
