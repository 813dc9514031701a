/*
 * Holds one programme's display fields, including preformatted times and a current flag, alongside
 * the EpgListing it came from.
 */
package com.example.mmtv.ui.components

import com.example.mmtv.model.EpgListing

data class EpgUiItem(
    val id: String,
    val title: String,
    val description: String,
    val startText: String,
    val stopText: String,
    val isCurrent: Boolean,
    val startTimestamp: Long,
    val stopTimestamp: Long,
    val source: EpgListing // Keep reference to the original object
)
