/*
 * Draws one row of a programme-guide list inside a lazy list: start time, an optional play icon,
 * the title and a one-line description. invoke is called once per index with the item scope and
 * reads items[index]. It compares the item's stop timestamp with the shared nowTsDelegate clock to
 * decide whether archive playback is offered. The row is styled from its focus state, whether the
 * programme is current, and the view model's theme color. The row at initialFocusIndex carries
 * epgFocusRequester, so the caller can send focus to that row once it is composed.
 */
package com.example.mmtv.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.mmtv.R
import com.example.mmtv.model.MediaSource
import com.example.mmtv.ui.MediaViewModel

class EpgModalItemContent(
    private val items: List<EpgUiItem>,
    private val media: MediaSource,
    private val initialFocusIndex: Int,
    private val epgFocusRequester: FocusRequester,
    private val onPlayArchive: (EpgUiItem) -> Unit,
    private val viewModel: MediaViewModel,
    private val nowTsDelegate: MutableLongState
) {
    @Composable
    fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // index must lie within items, otherwise the lookup throws.
        val item = items[index]
        // remember keeps the focus flag across recompositions. onFocusChanged writes it and the
        // Surface color reads it, so a focus change redraws the row with a new background.
        val isFocused =
            remember { mutableStateOf(false) }
        // Programs that have already ended can be replayed from the archive
        val canPlayArchive =
            media.tvArchive == true && item.stopTimestamp <= nowTsDelegate.longValue
        // Modifiers apply in order. Because padding comes after clickable, the 4dp vertical gap is
        // still part of the click target.
        var modifier: Modifier = Modifier.fillMaxWidth()
        // Only one row holds epgFocusRequester, so requestFocus on it lands on that row. If
        // initialFocusIndex matches no index, no row gets it.
        if (index == initialFocusIndex) {
            modifier = modifier.focusRequester(epgFocusRequester)
        }
        modifier = modifier.onFocusChanged { focusState ->
            isFocused.value = focusState.isFocused
        }
        // Every row is clickable and so can take focus, but the click does nothing unless
        // canPlayArchive was true in this composition.
        modifier = modifier.clickable(onClick = {
            if (canPlayArchive) {
                onPlayArchive(item)
            }
        })
        modifier = modifier.padding(vertical = 4.dp)
        Surface(
            modifier = modifier,
            shape = MaterialTheme.shapes.medium,
            color = when {
                isFocused.value -> viewModel.currentThemeColor.copy(
                    alpha = 0.25f
                )
                item.isCurrent -> Color.White.copy(
                    alpha = 0.05f
                )
                else -> Color.Transparent
            }
        ) {
            Row(
                modifier = Modifier.padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier.width(62.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    Text(
                        text = item.startText,
                        color = when {
                            canPlayArchive -> viewModel.currentThemeColor
                            item.isCurrent -> viewModel.currentThemeColor
                            else -> Color.Gray
                        },
                        style = MaterialTheme.typography.labelMedium
                    )
                }
                Spacer(
                    Modifier.width(8.dp)
                )
                // The 12dp icon and its 4dp spacer appear only on playable rows, which shifts
                // their title 16dp to the right.
                if (canPlayArchive) {
                    Icon(
                        painter = painterResource(
                            id = R.drawable.ic_play
                        ),
                        contentDescription = "Play Catchup",
                        tint = viewModel.currentThemeColor,
                        modifier = Modifier.size(12.dp)
                    )
                    Spacer(
                        Modifier.width(4.dp)
                    )
                }
                // weight(1f) gives the text column whatever width is left after the fixed 62dp
                // time box and the spacers.
                Column(
                    modifier = Modifier.weight(1f)
                ) {
                    Text(
                        text = item.title,
                        color = when {
                            // The title follows the same color rule as the start time, but falls
                            // back to white instead of gray.
                            canPlayArchive -> viewModel.currentThemeColor
                            item.isCurrent -> viewModel.currentThemeColor
                            else -> Color.White
                        },
                        style = MaterialTheme.typography.labelMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // An empty description drops the second line, so that row is shorter.
                    if (item.description.isNotEmpty()) {
                        Text(
                            text = item.description,
                            color = Color.Gray,
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }
    }
}
