/*
 * Declares an empty class with no members.
 */
package com.ixtavan.maodou.extern_course.data

class FrameRange
