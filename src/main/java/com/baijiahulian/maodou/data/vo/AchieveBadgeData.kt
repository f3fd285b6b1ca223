package com.baijiahulian.maodou.data.vo

/**
 * The poem card page: the badge (title level, progress in percent, cards activated of those
 * needed), the cards in their groups and the poem the child is at.
 */
data class AchieveBadgeData(
    var badge: Badge = Badge(),
    var groups: List<CardGroup> = emptyList(),
    var curPoemId: Int = 0
) {
    data class Badge(
        var level: Int = 0,
        var progress: Int = 0,
        var current: Int = 0,
        var total: Int = 0
    )

    data class CardGroup(var cards: List<PoemCard> = emptyList())
}
