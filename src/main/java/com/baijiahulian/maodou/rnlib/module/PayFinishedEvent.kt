/*
 * Declares an empty class whose instances carry no data beyond type.
 */
package com.baijiahulian.maodou.rnlib.module

class PayFinishedEvent
