package com.example.mmtv.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.mmtv.model.MediaSource
import com.example.mmtv.model.MediaType

/** Search over the synced channels, movies and series. */
@Composable
fun SearchScreen(viewModel: MediaViewModel, onMediaSelected: (MediaSource) -> Unit) {
    var query by rememberSaveable { mutableStateOf("") }
    val handler = remember(viewModel) { SearchQueryHandler(viewModel) }
    // A new query cancels the one before, within its 250 ms wait or its queries.
    LaunchedEffect(query) { handler(query) }
    val results by viewModel.dbSearchResults.collectAsState()
    Column(Modifier.fillMaxSize().padding(24.dp)) {
        OutlinedTextField(query, { query = it }, Modifier.width(480.dp), label = { Text("Sök kanaler, filmer och serier") }, singleLine = true)
        LazyVerticalGrid(
            columns = GridCells.Adaptive(150.dp),
            contentPadding = PaddingValues(vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            @Suppress("UNCHECKED_CAST")
            items(
                results.size,
                SearchScreenKeySelector({ (it as MediaSource).let { item -> "${item.type}-${item.id}" } }, results) as (Int) -> Any,
                SearchScreenSpanSelector({ _, _ -> GridItemSpan(1) }, results),
                SearchScreenContentTypeSelector({ (it as MediaSource).type }, results)
            ) { index -> SearchGridItem(results, index, viewModel, onMediaSelected) }
        }
    }
}

/** A search hit: a poster card, landscape for a channel. */
@Composable
fun SearchMediaCard(media: MediaSource, viewModel: MediaViewModel, onClick: () -> Unit) {
    MediaCard(media, viewModel, isPortrait = media.type != MediaType.LIVE, onClick = onClick)
}
