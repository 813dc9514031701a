package com.example.mmtv.ui

/**
 * Normalizes stored playback state and compact "mm:ss" or "h:mm:ss" metadata into a 0-1 progress.
 * Returns null for unstarted, effectively complete, or unusable durations.
 */
fun episodeWatchProgress(
    position: Long,
    savedDuration: Long,
    metadataDuration: String?,
): Float? {
    val durationMs = when {
        // A positive saved duration takes priority over the metadata string.
        savedDuration > 0L -> savedDuration
        metadataDuration != null -> {
            val parts = metadataDuration.trim().split(':')
            if (parts.size !in 2..3) return null
            val values = parts.map { it.toLongOrNull() ?: return null }
            if (values.any { it < 0L }) return null
            // Only the leading field may be 60 or more.
            if (values.drop(1).any { it >= 60L }) return null

            // For example, "1:02:03" gives 3723 s, which is 3,723,000 ms.
            values.fold(0L) { totalSeconds, value ->
                totalSeconds * 60L + value
            } * 1000L
        }

        else -> return null
    }

    // Under 10 s watched, or within 5 s of the end, yields null.
    if (
        position <= 10_000L
        || durationMs <= 0L
        || position >= durationMs - 5_000L
    ) {
        return null
    }

    return (position.toDouble() / durationMs.toDouble())
        .toFloat()
        .coerceIn(0f, 1f)
}
