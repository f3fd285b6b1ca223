/*
 * Sets the spacing around each item of the course grid, choosing its rules from size, matching the
 * 1, 2 or 3 column choice in LayoutManagerFactory. Sizes of one, two and three give a single row
 * with the small top margin and no bottom margin. Any other size is treated as three columns, with
 * the large top margin on the first row only and bottomMargin under every item. Each column except
 * the last gets a gap on its right, so no row has a trailing gap and the left side is always 0.
 */
package com.baijiahulian.maodou.poet.choice

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CustomItemDecoration(
    private val size: Int,
    private val smallSizeTopMargin: Int, // 小尺寸上边距
    private val bottomMargin: Int,     // 底部间距
    private val largeSizeTopMargin: Int, // 大尺寸上边距
    private val smallSizeGap: Int,      // 小尺寸item之间的间距
    private val largeSizeGap: Int      // 大尺寸item之间的间距
) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // size is fixed at construction and is not read from the adapter, so the branch follows
        // that value rather than the current item count.
        when (size) {
            1 -> {
                // 单个item
                outRect.top = smallSizeTopMargin
                outRect.left = 0
                outRect.right = 0
                outRect.bottom = 0
            }

            2 -> {
                // 两个item
                val position = parent.getChildLayoutPosition(view)
                // Even positions get smallSizeGap on their right, which separates the pair. The
                // odd item has no right offset and sits flush at the edge.
                when (position % 2) {
                    0 -> {
                        // 偶数位置item
                        outRect.top = smallSizeTopMargin
                        outRect.left = 0
                        outRect.right = smallSizeGap
                        outRect.bottom = 0
                    }

                    1 -> {
                        // 奇数位置item
                        outRect.top = smallSizeTopMargin
                        outRect.left = 0
                        outRect.right = 0
                        outRect.bottom = 0
                    }
                }
            }

            3 -> {
                // 三个item
                val position = parent.getChildLayoutPosition(view)
                // Three items are separated by largeSizeGap rather than smallSizeGap. The third
                // item has no right offset.
                when (position % 3) {
                    0 -> {
                        // 第一个item
                        outRect.top = smallSizeTopMargin
                        outRect.left = 0
                        outRect.right = largeSizeGap
                        outRect.bottom = 0
                    }

                    1 -> {
                        // 第二个item
                        outRect.top = smallSizeTopMargin
                        outRect.left = 0
                        outRect.right = largeSizeGap
                        outRect.bottom = 0
                    }

                    2 -> {
                        // 第三个item
                        outRect.top = smallSizeTopMargin
                        outRect.left = 0
                        outRect.right = 0
                        outRect.bottom = 0
                    }
                }
            }

            else -> {
                // 多个item
                val position = parent.getChildLayoutPosition(view)
                // Sizes of zero and of more than three both land here. For example, position 4
                // gives column 4 % 3 = 1, so it gets the right gap, and because 4 >= 3 its top
                // offset is 0. Only positions 0 to 2 receive largeSizeTopMargin.
                val column = position % 3 // 获取列位置

                when (column) {
                    0 -> {
                        // 第一列
                        if (position < 3) {
                            outRect.top = largeSizeTopMargin
                        } else {
                            outRect.top = 0
                        }
                        outRect.left = 0
                        outRect.right = largeSizeGap
                        outRect.bottom = bottomMargin
                    }

                    1 -> {
                        // 第二列
                        if (position < 3) {
                            outRect.top = largeSizeTopMargin
                        } else {
                            outRect.top = 0
                        }
                        outRect.left = 0
                        outRect.right = largeSizeGap
                        outRect.bottom = bottomMargin
                    }

                    2 -> {
                        // 第三列
                        if (position < 3) {
                            outRect.top = largeSizeTopMargin
                        } else {
                            outRect.top = 0
                        }
                        outRect.left = 0
                        outRect.right = 0
                        outRect.bottom = bottomMargin
                    }
                }
            }
        }
    }
}
