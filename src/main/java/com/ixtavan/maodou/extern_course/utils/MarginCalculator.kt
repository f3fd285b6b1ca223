package com.ixtavan.maodou.extern_course.utils

/**
 * Works out a margin to set: setValue in dp (isDpValue) or px, and whether it differs from the
 * current px value.
 */
object MarginCalculator {
    fun calculate(curValue: Int, setValue: Int, isDpValue: Boolean): Pair<Boolean, Int> {
        val px = if (isDpValue) setValue.toFloat().toPx() else setValue
        return Pair(px != curValue, px)
    }
}
