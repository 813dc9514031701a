package com.example.mmtv.ui

import com.example.mmtv.model.MediaSource

internal class MediaViewModelOrderedLiveFavoriteIdsComparator<T> : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        val aValue = (a as MediaSource).favoriteDate
        val bValue = (b as MediaSource).favoriteDate
        // compareValues puts a null favoriteDate before any date; a non-MediaSource argument
        // throws.
        return compareValues(aValue, bValue)
    }
}
