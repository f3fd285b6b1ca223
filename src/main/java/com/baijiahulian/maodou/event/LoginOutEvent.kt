/*
 * Declares an empty class with no fields or methods.
 */
package com.baijiahulian.maodou.event

class LoginOutEvent
