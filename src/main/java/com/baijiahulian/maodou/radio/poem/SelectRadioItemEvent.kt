/*
 * Event object that carries a selected radio item.
 */
package com.baijiahulian.maodou.radio.poem

import com.baijiahulian.maodou.radio.model.RadioItemInfo

class SelectRadioItemEvent (val info:RadioItemInfo)
