/*
 * Holds four string keys named for intent extras and maps two-digit number strings to drawable
 * resource ids. Each key constant can be read directly or through a getter that returns the same
 * string. Two maps, one for normal number icons and one for locked icons, hold keys "01" through
 * "40". getNumRes and getNumLockRes look up a key in their map and fall back to that set's "01"
 * icon when the key is absent. Both maps are filled once, when the object is first accessed, and
 * nothing in this object changes them afterwards.
 */
package com.baijiahulian.maodou.poet

import com.baijiahulian.maodou.R

object AIPoetConstants {
    /**
     * Each value is its own constant name in lowercase, so the four keys are distinct. Because
     * these are val rather than const val, they are not compile-time constants.
     */
    val JUMP_ACTIVITY_INTENT_AI_POET_ITEM_DATA = "jump_activity_intent_ai_poet_item_data"
    val JUMP_ACTIVITY_INTENT_AI_POET_COURSE_RESOURCE_KEY = "jump_activity_intent_ai_poet_course_resource_key"
    val JUMP_ACTIVITY_INTENT_AI_POET_COURSE_NAME_KEY = "jump_activity_intent_ai_poet_course_name_key"
    val JUMP_ACTIVITY_INTENT_AI_POET_POET_NAME_KEY = "jump_activity_intent_ai_poet_poet_name_key"

    /**
     * These getters return exactly the fields above, so a sender using the field and a receiver
     * using the getter still match.
     */
    fun getItemDataKey() = JUMP_ACTIVITY_INTENT_AI_POET_ITEM_DATA
    fun getCourseResourceKey() = JUMP_ACTIVITY_INTENT_AI_POET_COURSE_RESOURCE_KEY
    fun getCourseNameKey() = JUMP_ACTIVITY_INTENT_AI_POET_COURSE_NAME_KEY
    fun getPoetNameKey() = JUMP_ACTIVITY_INTENT_AI_POET_POET_NAME_KEY

    /**
     * Keys are zero-padded two-digit strings: "01" hits, while "1" or "001" miss and fall back.
     * Only 01 to 40 exist.
     */
    private val numResMap = HashMap<String, Int>().apply {
        put("01", R.mipmap.icon_ai_poet_num_01)
        put("02", R.mipmap.icon_ai_poet_num_02)
        put("03", R.mipmap.icon_ai_poet_num_03)
        put("04", R.mipmap.icon_ai_poet_num_04)
        put("05", R.mipmap.icon_ai_poet_num_05)
        put("06", R.mipmap.icon_ai_poet_num_06)
        put("07", R.mipmap.icon_ai_poet_num_07)
        put("08", R.mipmap.icon_ai_poet_num_08)
        put("09", R.mipmap.icon_ai_poet_num_09)
        put("10", R.mipmap.icon_ai_poet_num_10)
        put("11", R.mipmap.icon_ai_poet_num_11)
        put("12", R.mipmap.icon_ai_poet_num_12)
        put("13", R.mipmap.icon_ai_poet_num_13)
        put("14", R.mipmap.icon_ai_poet_num_14)
        put("15", R.mipmap.icon_ai_poet_num_15)
        put("16", R.mipmap.icon_ai_poet_num_16)
        put("17", R.mipmap.icon_ai_poet_num_17)
        put("18", R.mipmap.icon_ai_poet_num_18)
        put("19", R.mipmap.icon_ai_poet_num_19)
        put("20", R.mipmap.icon_ai_poet_num_20)
        put("21", R.mipmap.icon_ai_poet_num_21)
        put("22", R.mipmap.icon_ai_poet_num_22)
        put("23", R.mipmap.icon_ai_poet_num_23)
        put("24", R.mipmap.icon_ai_poet_num_24)
        put("25", R.mipmap.icon_ai_poet_num_25)
        put("26", R.mipmap.icon_ai_poet_num_26)
        put("27", R.mipmap.icon_ai_poet_num_27)
        put("28", R.mipmap.icon_ai_poet_num_28)
        put("29", R.mipmap.icon_ai_poet_num_29)
        put("30", R.mipmap.icon_ai_poet_num_30)
        put("31", R.mipmap.icon_ai_poet_num_31)
        put("32", R.mipmap.icon_ai_poet_num_32)
        put("33", R.mipmap.icon_ai_poet_num_33)
        put("34", R.mipmap.icon_ai_poet_num_34)
        put("35", R.mipmap.icon_ai_poet_num_35)
        put("36", R.mipmap.icon_ai_poet_num_36)
        put("37", R.mipmap.icon_ai_poet_num_37)
        put("38", R.mipmap.icon_ai_poet_num_38)
        put("39", R.mipmap.icon_ai_poet_num_39)
        put("40", R.mipmap.icon_ai_poet_num_40)
    }

    /**
     * Has the same forty keys as numResMap, so any number that has a normal icon also has a locked
     * icon.
     */
    private val numLockResMap = HashMap<String, Int>().apply {
        put("01", R.mipmap.icon_ai_poet_locked_01)
        put("02", R.mipmap.icon_ai_poet_locked_02)
        put("03", R.mipmap.icon_ai_poet_locked_03)
        put("04", R.mipmap.icon_ai_poet_locked_04)
        put("05", R.mipmap.icon_ai_poet_locked_05)
        put("06", R.mipmap.icon_ai_poet_locked_06)
        put("07", R.mipmap.icon_ai_poet_locked_07)
        put("08", R.mipmap.icon_ai_poet_locked_08)
        put("09", R.mipmap.icon_ai_poet_locked_09)
        put("10", R.mipmap.icon_ai_poet_locked_10)
        put("11", R.mipmap.icon_ai_poet_locked_11)
        put("12", R.mipmap.icon_ai_poet_locked_12)
        put("13", R.mipmap.icon_ai_poet_locked_13)
        put("14", R.mipmap.icon_ai_poet_locked_14)
        put("15", R.mipmap.icon_ai_poet_locked_15)
        put("16", R.mipmap.icon_ai_poet_locked_16)
        put("17", R.mipmap.icon_ai_poet_locked_17)
        put("18", R.mipmap.icon_ai_poet_locked_18)
        put("19", R.mipmap.icon_ai_poet_locked_19)
        put("20", R.mipmap.icon_ai_poet_locked_20)
        put("21", R.mipmap.icon_ai_poet_locked_21)
        put("22", R.mipmap.icon_ai_poet_locked_22)
        put("23", R.mipmap.icon_ai_poet_locked_23)
        put("24", R.mipmap.icon_ai_poet_locked_24)
        put("25", R.mipmap.icon_ai_poet_locked_25)
        put("26", R.mipmap.icon_ai_poet_locked_26)
        put("27", R.mipmap.icon_ai_poet_locked_27)
        put("28", R.mipmap.icon_ai_poet_locked_28)
        put("29", R.mipmap.icon_ai_poet_locked_29)
        put("30", R.mipmap.icon_ai_poet_locked_30)
        put("31", R.mipmap.icon_ai_poet_locked_31)
        put("32", R.mipmap.icon_ai_poet_locked_32)
        put("33", R.mipmap.icon_ai_poet_locked_33)
        put("34", R.mipmap.icon_ai_poet_locked_34)
        put("35", R.mipmap.icon_ai_poet_locked_35)
        put("36", R.mipmap.icon_ai_poet_locked_36)
        put("37", R.mipmap.icon_ai_poet_locked_37)
        put("38", R.mipmap.icon_ai_poet_locked_38)
        put("39", R.mipmap.icon_ai_poet_locked_39)
        put("40", R.mipmap.icon_ai_poet_locked_40)
    }

    /**
     * Returns the normal icon for a two-digit key. For example, "07" gives icon_ai_poet_num_07,
     * while "41" or "7" falls back to the 01 icon.
     */
    fun getNumRes(key: String): Int {
        return if (numResMap.containsKey(key)) {
            // The !! cannot throw here, because containsKey has just matched the key and the map's
            // Int values are non-null.
            numResMap[key]!!
        } else {
            // An unknown key yields the first icon instead of an exception, so a bad key shows the
            // wrong number rather than crashing.
            R.mipmap.icon_ai_poet_num_01
        }
    }

    /**
     * Mirrors getNumRes for the locked set. For example, "40" gives icon_ai_poet_locked_40, while
     * "00" falls back to the locked 01 icon.
     */
    fun getNumLockRes(key: String): Int {
        return if (numLockResMap.containsKey(key)) {
            // This is safe for the same reason as in getNumRes: the key was just confirmed present
            // and the values are non-null.
            numLockResMap[key]!!
        } else {
            // The fallback stays within the locked set, so a missing key never mixes in a normal
            // icon.
            R.mipmap.icon_ai_poet_locked_01
        }
    }
}
