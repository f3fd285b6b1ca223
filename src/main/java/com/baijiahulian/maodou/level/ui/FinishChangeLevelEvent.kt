/*
 * Carries no data; subscribers react to its type alone, posted by ExclusiveFragment after its
 * delay.
 */
package com.baijiahulian.maodou.level.ui

class FinishChangeLevelEvent {
}
