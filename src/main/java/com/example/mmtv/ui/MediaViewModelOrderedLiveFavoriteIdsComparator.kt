/*
 * Orders media sources by favoriteDate, and compareValues puts any null date before every non-null
 * date.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.MediaSource

internal class MediaViewModelOrderedLiveFavoriteIdsComparator : Comparator<MediaSource> {
    override fun compare(a: MediaSource, b: MediaSource): Int {
        // The oldest favorite comes first.
        return compareValues(a.favoriteDate, b.favoriteDate)
    }
}
