/*
 * Unit tests for pure playback helpers: episode progress from a saved position and either a saved
 * duration or a metadata duration string, frame-rate estimation from frame timestamps, the quality
 * label for a video size, and the cycle of resize modes.
 */
package com.example.mmtv.ui

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PlaybackRulesTest {

    @Test
    fun episodeWatchProgressKeepsOnlyStartedAndUnfinishedPositions() {
        // 30_000 of 60_000 gives 0.5. The next two asserts give null for 10_000 (barely started)
        // and 55_000 (nearly finished).
        assertEquals(0.5f, episodeWatchProgress(30_000L, 60_000L, null)!!, 0.0001f)
        assertNull(episodeWatchProgress(10_000L, 60_000L, null))
        assertNull(episodeWatchProgress(55_000L, 60_000L, null))
        // A saved duration wins over the metadata string.
        assertEquals(0.5f, episodeWatchProgress(30_000L, 60_000L, "0:10")!!, 0.0001f)
    }

    @Test
    fun episodeWatchProgressParsesMetadataDurations() {
        // "02:00" is 120 s, so 60 s watched gives 0.5.
        assertEquals(0.5f, episodeWatchProgress(60_000L, 0L, "02:00")!!, 0.0001f)
        // " 1:02:03 " is trimmed and read as 3723 s, i.e. 3_723_000 ms.
        assertEquals(1_861_500f / 3_723_000f, episodeWatchProgress(1_861_500L, 0L, " 1:02:03 ")!!, 0.0001f)
        // No colon, four fields, letters, a negative part or 60 minutes each give null. Each bad
        // string is also the assertion message.
        for (bad in listOf("90", "1:2:3:4", "ab:10", "-1:10", "1:60", null)) {
            assertNull(bad, episodeWatchProgress(60_000L, 0L, bad))
        }
    }

    @Test
    fun frameRateNeedsTwelveIntervalsAndResetsOnGaps() {
        val estimator = FrameRateEstimator()
        // Thirteen timestamps 40_000 apart would be needed: twelve frames give only eleven
        // intervals, so there is no estimate yet.
        for (i in 0..11) estimator.addFrame(i * 40_000L)
        assertNull(estimator.framesPerSecond())
        estimator.addFrame(12 * 40_000L)
        // Twelve intervals of 40_000 µs (40 ms) give 25 frames per second.
        assertEquals(25f, estimator.framesPerSecond()!!, 0.001f)

        // A 300_000 jump counts as a gap and clears the estimate.
        estimator.addFrame(12 * 40_000L + 300_000L)
        assertNull(estimator.framesPerSecond())
    }

    @Test
    fun videoQualityLabelChecksWidthFirst() {
        // 3840 wide is 4K even though 1600 high is below 2160, because width is checked first.
        assertEquals("4K", videoQualityLabel(3840, 1600))
        assertEquals("Full HD", videoQualityLabel(1920, 1080))
        assertEquals("HD", videoQualityLabel(1280, 720))
        assertEquals("SD", videoQualityLabel(720, 480))
    }

    @Test
    fun resizeModeCyclesBackToFit() {
        var mode = VideoResizeMode.FIT
        val seen = (1..4).map { mode = mode.next(); mode }
        assertEquals(listOf(VideoResizeMode.ZOOM, VideoResizeMode.STRETCH, VideoResizeMode.CINEMA, VideoResizeMode.FIT), seen)
    }
}
