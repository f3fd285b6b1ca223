package com.baijiahulian.maodou.extend

import com.baijiahulian.maodou.learntools.adapter.PoemMainAdapter

/** The lines of an extension course's poem, one a row: the picture book's poem adapter. */
typealias ExtendPoemMainAdapter = PoemMainAdapter
