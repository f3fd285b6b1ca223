package com.baijiahulian.maodou.home

/**
 * 解锁体验班后刷新首页
 */
class UnlockExperienceClassRefreshHomeEvent
