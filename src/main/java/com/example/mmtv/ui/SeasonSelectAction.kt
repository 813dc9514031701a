/*
 * Click action that makes this season key the selected season in shared state.
 */
package com.example.mmtv.ui

import androidx.compose.runtime.MutableState

class SeasonSelectAction(
    private val seasonKey: String,
    private val selectedSeason: MutableState<String>,
) : () -> Unit {
    override fun invoke() { selectedSeason.value = seasonKey }
}
