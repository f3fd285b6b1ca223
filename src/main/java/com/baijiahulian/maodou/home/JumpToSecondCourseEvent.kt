package com.baijiahulian.maodou.home

/**
 * 跳转到第二堂课的EventBus事件
 */
class JumpToSecondCourseEvent
