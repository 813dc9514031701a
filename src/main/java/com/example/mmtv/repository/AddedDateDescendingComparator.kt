/*
 * Sorts MediaEntity items by addedDate, descending, so the newest come first.
 */
package com.example.mmtv.repository

import com.example.mmtv.database.MediaEntity

private class AddedDateDescendingComparator : Comparator<MediaEntity> {
    override fun compare(a: MediaEntity, b: MediaEntity): Int = compareValues(b.addedDate, a.addedDate)
}
