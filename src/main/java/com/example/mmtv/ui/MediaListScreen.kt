/*
 * Builds the movie or series browser from the view model's category list: a column of category
 * tabs next to a fixed-width poster grid. Its tabs come in a fixed order: the HISTORY and
 * FAVORITES groups, then a built "all" tab, then each provider category. The selected key decides
 * which items fill the grid. Choosing the "all" tab or a provider tab asks the view model to load
 * that tab's items. Focus requesters kept in maps, by category key and by grid index, let the key
 * handlers move focus between the column and the grid.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import com.example.mmtv.model.GroupedMedia
import com.example.mmtv.model.MediaSource
import com.example.mmtv.model.MediaType

/** A category of the movie or series browser. */
sealed class VodCategoryKey {
    object History : VodCategoryKey()
    object Favorites : VodCategoryKey()
    object All : VodCategoryKey()
    /**
     * Being a data class, two Provider keys with the same id are equal, so a key still finds its
     * focus requester and its category after recomposition.
     */
    data class Provider(val categoryId: String) : VodCategoryKey()
}

/** A category's title as its tab shows it; one without a title shows its id. */
fun categoryDisplayTitle(title: String, categoryId: String?, isMovieList: Boolean): String =
    title.ifBlank { categoryId.orEmpty() }

@Composable
fun VodCategoryTab(title: String, selected: Boolean, modifier: Modifier = Modifier, onSelect: () -> Unit) {
    Surface(
        onClick = onSelect,
        modifier = modifier.width(220.dp),
        color = if (selected) MaterialTheme.colorScheme.primary else Color(0xFF1C2229),
        shape = MaterialTheme.shapes.medium
    ) {
        // The text has the tab's width and one line, so a long name is cut rather than making the
        // tab taller.
        Text(title, Modifier.width(220.dp).then(Modifier), maxLines = 1, color = if (selected) Color.White else Color(0xFFE6E6E6))
    }
}

/**
 * Any other id becomes a Provider key; a null id becomes an empty one, so two categories without
 * ids share a key.
 */
private fun GroupedMedia.vodKey(): VodCategoryKey = when (categoryId) {
    "HISTORY" -> VodCategoryKey.History
    "FAVORITES" -> VodCategoryKey.Favorites
    else -> VodCategoryKey.Provider(categoryId.orEmpty())
}

/** The movie or series browser: category tabs beside a poster grid. */
@Composable
fun MediaListScreen(
    viewModel: MediaViewModel,
    type: MediaType,
    topBarFocusRequester: androidx.compose.ui.focus.FocusRequester?,
    onMediaSelected: (MediaSource) -> Unit,
) {
    // Read from uiState on each recomposition, so items that the view model loads later show up
    // here.
    val categories = if (type == MediaType.MOVIE) viewModel.uiState.movieCategories else viewModel.uiState.seriesCategories
    val definitions = buildList {
        categories.filter { it.categoryId in setOf("HISTORY", "FAVORITES") }.forEach { add(VodCategoryDefinition(it.vodKey(), it.name, it.items.map { m -> m.id })) }
        val provider = categories.filter { it.categoryId !in setOf("HISTORY", "FAVORITES") }
        // The all tab counts an item once even if several categories hold it: provider A with ids
        // 1,2 and B with 2,3 give 1,2,3.
        add(VodCategoryDefinition(VodCategoryKey.All, "🎬 ALLA", provider.flatMap { it.items }.map { it.id }.distinct()))
        provider.forEach { add(VodCategoryDefinition(it.vodKey(), it.name, it.items.map { m -> m.id })) }
    }
    // With no provider categories, the all tab starts selected.
    val firstProvider = definitions.firstOrNull { it.key is VodCategoryKey.Provider }?.key ?: VodCategoryKey.All
    // The initial value is taken once per type; later changes to the categories leave the
    // selection as it is.
    val selectedKey = remember(type) { mutableStateOf(firstProvider) }
    val focusedKey = remember(type) { mutableStateOf(firstProvider) }
    val scope = rememberCoroutineScope()
    val gridState = rememberLazyGridState()
    val categoryListState = rememberLazyListState()
    // Both maps start empty again when the type changes, so a requester from the other browser is
    // never reused.
    val channelFocusRequesters = remember(type) { mutableStateMapOf<Int, androidx.compose.ui.focus.FocusRequester>() }
    val vodCategoryFocusRequesters = remember(type) { mutableStateMapOf<VodCategoryKey, androidx.compose.ui.focus.FocusRequester>() }
    val focusedMedia = remember { mutableStateOf<MediaSource?>(null) }
    val mediaToShowMenu = remember { mutableStateOf<MediaSource?>(null) }
    val isSidebarFocused = remember { mutableStateOf(false) }

    val selectedItems = when (val key = selectedKey.value) {
        // Merges the provider categories, drops repeated ids and puts the newest addedDate first;
        // any other key shows its own category's items, or nothing if that category is gone.
        VodCategoryKey.All -> categories.filter { it.categoryId !in setOf("HISTORY", "FAVORITES") }.flatMap { it.items }
            .distinctBy { it.id }.sortedByDescending { it.addedDate }
        else -> categories.firstOrNull { it.vodKey() == key }?.items.orEmpty()
    }
    val onVodCategorySelected: (VodCategoryKey) -> Unit = { key ->
        when (key) {
            // History and Favorites load nothing, because their items come with the category list.
            VodCategoryKey.All -> viewModel.loadAllItemsForType(type)
            is VodCategoryKey.Provider -> viewModel.loadItemsForCategory(type, key.categoryId)
            else -> {}
        }
    }
    // Loads the tab that is selected when the browser opens or its type changes; later choices
    // call the callback from the tab content.
    LaunchedEffect(type) { onVodCategorySelected(selectedKey.value) }

    Row(
        Modifier.fillMaxSize().onPreviewKeyEvent(
            BackKeyHandler(false, null, false, emptyMap(), vodCategoryFocusRequesters, topBarFocusRequester, isSidebarFocused, mutableIntStateOf(0), selectedKey)
        )
    ) {
        LazyColumn(
            state = categoryListState,
            // Back from the category column leaves the browser; from the grid it focuses the category.
            modifier = Modifier.width(240.dp).fillMaxHeight().onFocusChanged { isSidebarFocused.value = it.hasFocus },
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            val content = VodCategoryItemContent(
                definitions, vodCategoryFocusRequesters, focusedKey, selectedKey, onVodCategorySelected,
                selectedItems, scope, gridState, channelFocusRequesters
            )
            items(definitions.size) { content(this, it) }
        }
        LazyVerticalGrid(
            columns = GridCells.Fixed(VOD_GRID_COLUMNS),
            state = gridState,
            contentPadding = PaddingValues(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            val content = MediaListScreenItemContent(
                selectedItems, channelFocusRequesters, VOD_GRID_COLUMNS, scope, definitions, selectedKey, categoryListState,
                vodCategoryFocusRequesters, selectedItems, gridState, viewModel, 130.dp, 40.dp, onMediaSelected, focusedMedia, mediaToShowMenu
            )
            // The grid keys items by type and id, so each item keeps its state and the scroll
            // position holds when the list changes.
            items(selectedItems.size, key = { "${selectedItems[it].type}-${selectedItems[it].id}" }) { index ->
                Box(
                    Modifier.onPreviewKeyEvent(
                        MediaGridKeyHandler(index, VOD_GRID_COLUMNS, scope, selectedItems, definitions, categoryListState, vodCategoryFocusRequesters, selectedKey, gridState, channelFocusRequesters)
                    )
                ) { content(this@items, index) }
            }
        }
    }
    MediaMenuDialog(viewModel, mediaToShowMenu)
}

/**
 * The grid and its key handler get the same count, so they agree on row length: with five columns,
 * index 7 is in row 1, column 2.
 */
private const val VOD_GRID_COLUMNS = 5
