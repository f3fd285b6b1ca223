/*
 * Empty marker event; posting it makes NewYearEventActivity finish itself.
 */
package com.baijiahulian.maodou.activity.newyear

class NewYearCloseEvent {
}
