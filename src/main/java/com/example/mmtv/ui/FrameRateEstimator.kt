/*
 * Estimates frame rate from the median of up to 30 recent frame-time gaps, clearing them on a
 * non-positive or over-250 ms gap.
 */
package com.example.mmtv.ui

class FrameRateEstimator {

    private val intervals = ArrayDeque<Long>()
    private var previousUs: Long? = null

    @Synchronized
    fun addFrame(timeUs: Long) {
        val previousUs = this.previousUs
        this.previousUs = timeUs
        if (previousUs == null) return

        val delta = timeUs - previousUs
        if (delta <= 0L || delta > 250L * 1_000L) {
            intervals.clear()
            return
        }

        intervals.addLast(delta)
        while (intervals.size > 30) intervals.removeFirst()
    }

    @Synchronized
    fun framesPerSecond(): Float? {
        if (intervals.size < 12) return null
        // Takes the upper median when the count is even; a 40,000 µs median gives 25 fps.
        val medianUs = intervals.sorted()[intervals.size / 2]
        return 1_000_000f / medianUs.toFloat()
    }
}
