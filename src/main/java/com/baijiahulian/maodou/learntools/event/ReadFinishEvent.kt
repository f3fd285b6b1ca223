package com.baijiahulian.maodou.learntools.event

/** A picture book (its id) was read to the end. */
class ReadFinishEvent(val id: Int?) {
    override fun toString(): String = "ReadFinishEvent(id=$id)"
}
