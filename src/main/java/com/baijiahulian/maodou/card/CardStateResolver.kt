package com.baijiahulian.maodou.card

/**
 * The state of the card dialog from where it was opened (from: 1 a finished session, 3 the card
 * list, 4 a review) and the type of its last card (1 not active, 2 active).
 */
object CardStateResolver {
    fun resolve(from: Int, state: Int): CardState = when (from) {
        1, 4 -> when (state) {
            1 -> CardState.COLLECT_NOTACTIVE
            2 -> CardState.COLLECT_NOTACTIVE_SUCCESS
            else -> CardState.COLLECT_NOTACTIVE_FAIL
        }
        3 -> when (state) {
            1 -> CardState.LOOK_NOT_ACTIVE
            2 -> CardState.LOOK_ACTIVE
            else -> CardState.NONE
        }
        else -> if (state == 1) CardState.SHOW_NOT_ACTIVE else CardState.NONE
    }
}
