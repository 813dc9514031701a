package com.example.mmtv.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.mmtv.model.HomeDiscoveryItem
import com.example.mmtv.model.MediaSource

/** The start screen: the top bar and the home rows. */
@Composable
fun HomeScreen(
    viewModel: MediaViewModel,
    topBarHomeFocusRequester: FocusRequester,
    onMediaClick: (MediaSource) -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(horizontal = 24.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = {}, modifier = Modifier.focusRequester(topBarHomeFocusRequester)) {
                Text("Hem", fontWeight = FontWeight.Bold)
            }
            if (viewModel.uiState.isLoading) Text("Laddar...", Modifier.padding(8.dp))
        }
        LazyColumn(contentPadding = PaddingValues(horizontal = 24.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            discoveryRow("Filmer att upptäcka", viewModel.discoveryMovies, viewModel, onMediaClick)
            discoveryRow("Serier att upptäcka", viewModel.discoverySeries, viewModel, onMediaClick)
        }
    }
}

private fun androidx.compose.foundation.lazy.LazyListScope.discoveryRow(
    title: String,
    items: List<HomeDiscoveryItem>,
    viewModel: MediaViewModel,
    onMediaClick: (MediaSource) -> Unit,
) {
    if (items.isEmpty()) return
    item(key = title) {
        Column {
            Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(bottom = 8.dp))
            val content = DiscoveryMediaRowItem(items, viewModel, null, {}, onMediaClick)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                items(items.size) { index -> content(this, index) }
            }
        }
    }
}
