/*
 * Renders one season tab in a lazy list, reading its value and label from items at index,
 * upper-casing the label and marking it selected when it equals the shared selectedSeason value.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

@Composable
fun LazyItemScope.DetailsSeasonTabItem(
    items: List<Pair<String, String>>,
    index: Int,
    navigableSeasonTarget: String,
    seasonFocusRequester: FocusRequester,
    selectedSeason: MutableState<String>,
) {
    // index must lie within items or this lookup throws.
    val (seasonValue, seasonLabel) = items[index]
    val label = seasonLabel.uppercase()
    val selected = selectedSeason.value == seasonValue
    // Remembered per season value, so the action is rebuilt only when this item's season changes.
    val onClick = remember(seasonValue) {
        SeasonSelectAction(seasonValue, selectedSeason)
    }
    // Only the season that keyboard/remote navigation targets receives the focus requester.
    val itemModifier = if (seasonValue == navigableSeasonTarget) {
        Modifier.focusRequester(seasonFocusRequester)
    } else {
        Modifier
    }
    SeasonTab(
        label = label,
        selected = selected,
        onClick = onClick,
        modifier = itemModifier,
    )
}
