/*
 * Builds the grid cell content for picking sync categories. syncCategoryItemContent returns a
 * lambda that, for each index, wraps the shared states in a SyncCategoryItemContent and composes
 * it. The cell reads the current type from one MutableState and the per-type selection map from
 * another, then works out whether its category is chosen. A click calls toggleSyncCategory, which
 * writes a new map into the selection state, so cells that read it recompose. Both states are
 * untyped, so callers must store a SyncCategoryType and a Map<SyncCategoryType, Set<String>> in
 * them.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.mmtv.model.GroupedMedia
import com.example.mmtv.ui.theme.focusBorderColor

/**
 * Each call of the lambda creates a new SyncCategoryItemContent, which holds only references, so
 * no per-cell state lives in it.
 */
internal fun syncCategoryItemContent(
    items: List<GroupedMedia>,
    selection: MutableState<*>,
    type: MutableState<*>,
): @Composable LazyGridItemScope.(Int) -> Unit = { index -> SyncCategoryItemContent(items, selection, type).invoke(this, index) }

private class SyncCategoryItemContent(
    private val items: List<GroupedMedia>,
    private val selectionDelegate: MutableState<*>,
    private val typeDelegate: MutableState<*>,
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        // index must be within items, and categoryId must be non-null, or checkNotNull throws
        // IllegalStateException.
        val item = items[index]
        val categoryId = checkNotNull(item.categoryId)
        val selectedType = selectedType(typeDelegate)
        // Reading both state values during composition subscribes this cell, so a changed type or
        // selection recomposes it; a type with no entry counts as an empty set.
        val selectedCategories = selectionMap(selectionDelegate)[selectedType] ?: emptySet<String>()
        val isSelected = selectedCategories.contains(categoryId)
        // Focus is remembered per cell and drives the fill and border: a focused cell gets a white
        // tint and a 3dp border in focusBorderColor.
        var isFocused by remember { mutableStateOf(false) }
        // onClick passes the isSelected value from this composition, so the toggle direction
        // matches what the cell currently shows.
        Surface(
            onClick = { toggleSyncCategory(isSelected, categoryId, selectionDelegate, typeDelegate) },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .onFocusChanged { isFocused = it.isFocused },
            shape = MaterialTheme.shapes.medium,
            color = if (isFocused) Color.White.copy(alpha = 0.15f) else Color(0xFF222222),
            border =
                BorderStroke(
                    width = if (isFocused) 3.dp else 1.dp,
                    color = if (isFocused) focusBorderColor else Color(0xFF333333)
                ),
            content = {
                SyncCategoryItemBody(
                    isSelected = isSelected,
                    item = item,
                    categoryId = categoryId,
                )
            },
        )
    }
}

private fun selectedType(typeDelegate: MutableState<*>): SyncCategoryType {
    // Throws ClassCastException if the state holds anything other than a SyncCategoryType.
    return typeDelegate.value as SyncCategoryType
}

private fun selectionMap(selectionDelegate: MutableState<*>): Map<SyncCategoryType, Set<String>> {
    // The cast is unchecked, so a map of another shape fails only when its keys or values are
    // used.
    @Suppress("UNCHECKED_CAST")
    return selectionDelegate.value as Map<SyncCategoryType, Set<String>>
}

// Adds or removes the category in the selection set of the current type.
private fun toggleSyncCategory(
    isSelected: Boolean,
    categoryId: String,
    selectionDelegate: MutableState<*>,
    typeDelegate: MutableState<*>,
) {
    val type = typeDelegate.value as SyncCategoryType
    @Suppress("UNCHECKED_CAST")
    val selection = selectionDelegate as MutableState<Map<SyncCategoryType, Set<String>>>
    val current = selection.value[type] ?: emptySet()
    // Adding a pair to the map replaces only that type's entry. For example, with {A=[x]} and type
    // A, clicking an unselected y yields {A=[x, y]}, and clicking x afterwards yields {A=[y]}. A
    // new map is assigned so that the state change is observed.
    selection.value = selection.value + (type to if (isSelected) current - categoryId else current + categoryId)
}

@Composable
private fun SyncCategoryItemBody(
    isSelected: Boolean,
    item: GroupedMedia,
    categoryId: String,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = item.name.ifBlank { categoryId },
            style = MaterialTheme.typography.bodyMedium,
            color = if (isSelected) Color.White else Color(0xFFE6E6E6),
            maxLines = 1,
        )
        // The label always takes up its space; alpha hides it when the category is not selected,
        // and its text is empty then too.
        Text(
            text = if (isSelected) "已选" else "",
            modifier = Modifier.alpha(if (isSelected) 1f else 0f),
            style = MaterialTheme.typography.labelSmall,
            color = Color(0xFFBFD6FF),
        )
    }
}
