package com.baijiahulian.maodou.poet.recognize.detector

/** A speech recognizer: start listens, stop ends the take, reset drops it. */
abstract class BaseAsrEngine {
    abstract fun start()
    abstract fun stop()
    abstract fun reset()
}
