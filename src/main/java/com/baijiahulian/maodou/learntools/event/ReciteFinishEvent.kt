package com.baijiahulian.maodou.learntools.event

/** A picture book (its id) was recited, with the score it got. */
class ReciteFinishEvent(val id: Int?, val score: Int) {
    override fun toString(): String = "ReciteFinishEvent(id=$id, score=$score)"
}
