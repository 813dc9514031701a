/*
 * Orders season keys numerically; keys that do not parse sort as 999.
 */
package com.example.mmtv.ui

class SeasonNumberComparator : Comparator<String> {
    override fun compare(a: String, b: String): Int = compareValues(a.toIntOrNull() ?: 999, b.toIntOrNull() ?: 999)
}
