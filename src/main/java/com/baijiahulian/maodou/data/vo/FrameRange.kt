/*
 * Empty class with no fields or members, so its instances carry no data.
 */
package com.baijiahulian.maodou.data.vo

class FrameRange
