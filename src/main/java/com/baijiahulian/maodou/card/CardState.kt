package com.baijiahulian.maodou.card

/**
 * What the poem card dialog shows: a card to look at (not yet active or active), a card just
 * collected after a session (and whether the collected card got activated), or only a card.
 */
enum class CardState {
    SHOW_NOT_ACTIVE,
    LOOK_NOT_ACTIVE,
    LOOK_ACTIVE,
    COLLECT_NOTACTIVE,
    COLLECT_NOTACTIVE_SUCCESS,
    COLLECT_NOTACTIVE_FAIL,
    NONE
}
