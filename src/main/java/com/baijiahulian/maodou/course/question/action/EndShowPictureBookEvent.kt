/*
 * Has no fields, so an instance carries nothing beyond its type.
 */
package com.baijiahulian.maodou.course.question.action

class EndShowPictureBookEvent {
}
