/*
 * Sorts strings by integer value; unparsable strings count as 999, so "x" follows "12".
 */
package com.example.mmtv.ui

class DetailsSortComparator4 : Comparator<String> {
    override fun compare(a: String, b: String): Int = compareValues(a.toIntOrNull() ?: 999, b.toIntOrNull() ?: 999)
}
