/*
 * Adds the three activity routes of the "radio" group to the given map. Unlike most groups, every
 * path has two segments before the class name.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.radio.poem.RadioCustomEditActivity;
import com.baijiahulian.maodou.radio.poem.RadioPoemActivity;
import com.baijiahulian.maodou.radio.ui.RadioActivity;

import java.util.Map;

public class ARouter$$Group$$radio implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group is "radio", the first segment only; the "/ui/" part stays in the path.
    // RadioCustomEditActivity and RadioPoemActivity also sit under "/radio/ui/" though their
    // classes live in the poem package.
    atlas.put("/radio/ui/RadioActivity", RouteMeta.build(RouteType.ACTIVITY, RadioActivity.class, "/radio/ui/radioactivity", "radio", null, -1, Integer.MIN_VALUE));
    atlas.put("/radio/ui/RadioCustomEditActivity", RouteMeta.build(RouteType.ACTIVITY, RadioCustomEditActivity.class, "/radio/ui/radiocustomeditactivity", "radio", null, -1, Integer.MIN_VALUE));
    atlas.put("/radio/ui/RadioPoemActivity", RouteMeta.build(RouteType.ACTIVITY, RadioPoemActivity.class, "/radio/ui/radiopoemactivity", "radio", null, -1, Integer.MIN_VALUE));
  }
}
