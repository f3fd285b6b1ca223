/*
 * Draws a bitmap marker to the left of every attached RecyclerView child except the first, and
 * widens item insets so the marker has room. getItemOffsets sets the insets during layout, and
 * onDraw reads the decorated bounds, which include them, to place the bitmap.
 */
package com.baijiahulian.maodou.ui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.MainApplication
import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils
import kotlin.math.roundToInt

class HomeMapItemDecoration(
    private val context: Context,
    bitmap: Bitmap
) : RecyclerView.ItemDecoration() {

    private val bounds = Rect()
    private val top = AutoSizeUtils.dp2px(context, 50f).toFloat()
    private val viewHeight = AutoSizeUtils.dp2px(context, 34f)
    private val viewWidth = AutoSizeUtils.dp2px(context, 40f)
    private val paint = Paint()
    private var bitmap = bitmap
    private val viewOffset = AutoSizeUtils.dp2px(context, 4f)

    /**
     * The skip tests the index among attached children, not the adapter position, so after
     * scrolling it skips whichever item is on screen first. For x: at density 2 with bounds.left
     * 500px, viewWidth 80px and viewOffset 8px give 412px; y is half the screen height minus 20dp,
     * the same for every child.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        c.save()
        val children = parent.childCount
        for (i in 0 until children) {
            //跳过第一个item的绘制
            if (i == 0) {
                continue
            }
            val child = parent.getChildAt(i)
            parent.getDecoratedBoundsWithMargins(child, bounds)
            val bottom = bounds.bottom + child.translationY.roundToInt()
            //默认是放在屏幕的中间
            val top = ScreenUtils.getScreenSize(MainApplication.instance)[1] / 2 - AutoSizeUtils.dp2px(
                MainApplication.instance,
                20f
            ).toFloat()
            XLog.instance.debug(
                "HomeMapItemDecoration",
                "l " + (bounds.left.toFloat() - viewWidth - viewOffset) + "  t " + top
            )
            c.drawBitmap(
                bitmap,
                bounds.left.toFloat() - viewWidth - viewOffset,
                top,
                paint
            )
        }
        c.restore()
    }

    override fun getItemOffsets(
        outRect: Rect,
        itemPosition: Int,
        parent: RecyclerView
    ) {
        // The base version clears outRect to zero, so the lines below start from 0.
        super.getItemOffsets(outRect, itemPosition, parent)
        XLog.instance.debug(
            "HomeMapItemDecoration",
            "outRect $outRect  postion $itemPosition"
        )

        val adapter = parent.adapter
        // With a null adapter or any count other than one, left becomes -4dp and right becomes
        // left + viewWidth, which is 36dp; a single item keeps zero insets.
        if (adapter == null || adapter.itemCount != 1) {
            outRect.left -= AutoSizeUtils.dp2px(context, 4f)
            outRect.right = outRect.left + viewWidth;
        }
    }
}
