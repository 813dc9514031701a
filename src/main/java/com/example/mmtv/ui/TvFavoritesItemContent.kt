/*
 * Draws one selectable media row of a lazy grid and toggles that item's id in a selection set that
 * the caller owns. The caller creates the list and the shared MutableState, and invoke is called
 * once per grid index. Each row reads whether its id is in the set and writes back a new set when
 * clicked, so every row that reads the state recomposes. Focus is tracked in each row's own
 * remembered state, which controls the highlight colours. Live items show a TV glyph, and all
 * other types load a remote icon.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LibraryAdd
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.mmtv.R
import com.example.mmtv.model.MediaSource
import com.example.mmtv.model.MediaType
import com.example.mmtv.ui.theme.FocusWhite
import com.example.mmtv.ui.theme.focusBorderColor

/**
 * Instances hold no per-row data. The index passed to invoke picks the row, so items and the
 * grid's item count must stay in step.
 */
class TvFavoritesItemContent (
    private val items: List<MediaSource>,
    private val selectedIdsState: MutableState<Set<Int>>,
) {
    /**
     * The index must be within items' bounds, or the lookup below throws.
     */
    @Composable
    operator fun invoke(
        lazyGridItemScope: LazyGridItemScope,
        index: Int,
    ) {

        val item = items[index]
        // Reading value during composition subscribes this row to changes in the set. After any
        // toggle, isSelected is recomputed and the click lambda captures the new value.
        val isSelected = selectedIdsState.value.contains(item.id)
        // Starts unfocused and survives recomposition only while this row stays in the
        // composition.
        val isFocusedState = remember { mutableStateOf(false) }

        Surface(
            onClick = {
                val newSelected = if (isSelected) {
                    selectedIdsState.value - item.id
                } else {
                    selectedIdsState.value + item.id
                }
                selectedIdsState.value = newSelected
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .onFocusChanged { isFocusedState.value = it.isFocused },
            shape = MaterialTheme.shapes.medium,
            color = if (isFocusedState.value) Color.White.copy(alpha = 0.15f) else Color(0xFF222222),
            border = BorderStroke(
                width = if (isFocusedState.value) 3.dp else 1.dp,
                color = if (isFocusedState.value) focusBorderColor else Color(0xFF333333)
            ),
        ) {
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // LIVE items get a fixed glyph, and every other MediaType loads item.icon.
                if (item.type != MediaType.LIVE) {

                    // The same drawable is shown while the image loads and if loading fails, so
                    // the slot is never blank.
                    AsyncImage(
                        model = item.icon,
                        contentDescription = item.name,
                        modifier = Modifier.padding(8.dp)
                            .sizeIn(maxHeight = 40.dp, maxWidth = 40.dp)
                            .clip(CircleShape)
                        ,
                        error = painterResource(id = R.drawable.movie_icon),
                        placeholder = painterResource(id = R.drawable.movie_icon),
                    )
                }
                else{
                    // A fixed 40dp circle, where the image branch above is only capped at 40dp.
                    Box(
                        modifier = Modifier.padding(8.dp)
                            .size(40.dp)
                            .clip(CircleShape)
                            .background(Color.DarkGray),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.LiveTv,
                            contentDescription = "TV Channel",
                            tint = Color.White,
                            modifier = Modifier.size(24.dp)
                        )
                    }
                }

                Spacer(modifier = Modifier.width(12.dp))

                // weight(1f) gives the name all the leftover width, so a long name is cut off with
                // an ellipsis and never pushes the selection indicator out.
                Text(
                    text = item.name,
                    color = FocusWhite,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 8.dp)
                )

                // Selection indicator
                Box(
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(if (isSelected) Color(0xFF2D2E33) else Color.Transparent),
                    contentAlignment = Alignment.Center
                ) {
                    // The glyph is the same in both states. Only the tint, the background and the
                    // spoken description show whether the item is selected.
                    Icon(
                        imageVector = Icons.Default.LibraryAdd,
                        contentDescription = if (isSelected) "Remove to Lists" else "Add to Lists",
                        tint = if (isSelected) Color(0xFF34D399) else Color.LightGray,
                        modifier = Modifier.size(24.dp)
                    )
                }
            }
        }
    }

}
