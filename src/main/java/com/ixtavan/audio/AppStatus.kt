package com.ixtavan.audio

/**
 * The app's current run state, as an Int code kept for this process; it starts at 0.
 */
object AppStatus {
    private var state = 0

    fun getState(): Int = state

    fun setState(state: Int) {
        this.state = state
    }
}
