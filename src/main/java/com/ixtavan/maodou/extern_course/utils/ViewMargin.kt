/*
 * Extension for a possibly null View that rewrites selected margins in its MarginLayoutParams and
 * can reassign the params so the change applies. For each requested side,
 * MarginCalculator.calculate gets the current value, the requested value and the dp flag. The side
 * is written with the pair's second element only when its first element is true. A plain wrapper
 * around View.setPadding follows.
 */
package com.ixtavan.maodou.extern_course.utils

import android.view.View
import android.view.ViewGroup

// Int.MIN_VALUE marks a margin that is left unchanged
fun View?.setMargin(leftMargin: Int = Int.MIN_VALUE,
                    topMargin: Int = Int.MIN_VALUE,
                    rightMargin: Int = Int.MIN_VALUE,
                    bottomMargin: Int = Int.MIN_VALUE,
                    isDpValue: Boolean = true,
                    isImmediateRefresh: Boolean = true) {
    if (this == null) return
    // A view whose params are null or not MarginLayoutParams is returned from unchanged.
    val layoutParams: ViewGroup.MarginLayoutParams? = layoutParams as? ViewGroup.MarginLayoutParams
    layoutParams ?: return

    var isBottomChange: Boolean = false
    var isChange: Boolean = false

    if(leftMargin != Int.MIN_VALUE){
        val calResult: Pair<Boolean, Int> =
            MarginCalculator.calculate(curValue = layoutParams.leftMargin, setValue = leftMargin, isDpValue = isDpValue)
        // A false flag leaves this side and isChange as they were.
        if(calResult.first){
            layoutParams.leftMargin = calResult.second
            isChange = true
        }
    }

    if(topMargin != Int.MIN_VALUE){
        val calResult: Pair<Boolean, Int> =
                MarginCalculator.calculate(curValue = layoutParams.topMargin, setValue = topMargin, isDpValue = isDpValue)
        if(calResult.first){
            layoutParams.topMargin = calResult.second
            isChange = true
        }
    }

    if(rightMargin != Int.MIN_VALUE){
        val calResult: Pair<Boolean, Int> =
                MarginCalculator.calculate(curValue = layoutParams.rightMargin, setValue = rightMargin, isDpValue = isDpValue)
        if(calResult.first){
            layoutParams.rightMargin = calResult.second
            isChange = true
        }
    }

    if(bottomMargin != Int.MIN_VALUE){
        val calResult: Pair<Boolean, Int> =
                MarginCalculator.calculate(curValue = layoutParams.bottomMargin, setValue = bottomMargin, isDpValue = isDpValue)
        if(calResult.first){
            layoutParams.bottomMargin = calResult.second
            isChange = true
            isBottomChange = true
        }
    }

    // Reassigning layoutParams makes the view lay out again, and it happens only when some side
    // changed. With isImmediateRefresh false, the new values stay in the params object until
    // something else applies them.
    if(isImmediateRefresh){
        if(isBottomChange || isChange){
            this.layoutParams = layoutParams
        }
    }
}

fun setPadding(view: View, left: Int, top: Int, right: Int, bottom: Int) {
    view.setPadding(left, top, right, bottom)
}
