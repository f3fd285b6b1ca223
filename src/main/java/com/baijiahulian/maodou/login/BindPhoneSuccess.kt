/*
 * Empty event class, posted on EventBus after a phone bind succeeds.
 */
package com.baijiahulian.maodou.login

class BindPhoneSuccess {
}
