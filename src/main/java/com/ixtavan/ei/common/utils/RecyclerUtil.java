/*
 * Finds the attached RecyclerView child whose midpoint lies closest to the middle of the padded
 * area, measured vertically whatever the layout's orientation.
 */
package com.ixtavan.ei.common.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.OrientationHelper;

/**
 * @Description: RecyclerView工具类
 */
public class RecyclerUtil {

  public static View findCenterView(RecyclerView.LayoutManager manager) {
    OrientationHelper helper = OrientationHelper.createVerticalHelper(manager);
    int childCount = manager.getChildCount();
    if (childCount == 0) {
      return null;
    }

    View ret = null;
    int minDelta = Integer.MAX_VALUE;
    // For example, start 0 and total space 1000 give mid 500; a child at 450 with height 100 has
    // delta 0 and beats one at 300 with delta 150. On a tie the earlier child is kept, because the
    // test is strict.
    int mid = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
    for (int i = 0; i < childCount; i++) {
      View v = manager.getChildAt(i);
      int viewMid = helper.getDecoratedStart(v) + helper.getDecoratedMeasurement(v) / 2;
      int delta = Math.abs(viewMid - mid);
      if (delta < minDelta) {
        minDelta = delta;
        ret = v;
      }

    }
    return ret;
  }
}
