package com.example.mmtv.util

import android.os.SystemClock
import android.util.Log

/** Timed spans of the startup work, logged when enabled. A span is its start time (ms). */
object StartupDiagnostics {
    @Volatile
    var enabled: Boolean = false

    fun start(name: String, detail: String): Long {
        Log.d("StartupDiagnostics", "start $name $detail")
        return SystemClock.elapsedRealtime()
    }

    fun end(span: Long, outcome: String) {
        Log.d("StartupDiagnostics", "end $outcome after ${SystemClock.elapsedRealtime() - span} ms")
    }
}

/** Logs the player overlay's EPG prefetches and focus moves. */
object OverlayDiagnostics {
    fun prefetchStart(categoryIndex: Int, providerCategoryId: String?, itemCount: Int, epgIdCount: Int): Long {
        Log.d("OverlayDiagnostics", "prefetch category $categoryIndex ($providerCategoryId): $itemCount items, $epgIdCount epg ids")
        return SystemClock.elapsedRealtime()
    }

    fun prefetchEnd(categoryIndex: Int, startedAt: Long, epgIdCount: Int, resultCount: Int) {
        Log.d("OverlayDiagnostics", "prefetch category $categoryIndex done in ${SystemClock.elapsedRealtime() - startedAt} ms: $resultCount of $epgIdCount")
    }

    fun focusEvent(kind: String, id: Int) {
        Log.d("OverlayDiagnostics", "focus $kind $id")
    }
}
