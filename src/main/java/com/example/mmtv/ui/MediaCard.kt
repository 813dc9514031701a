package com.example.mmtv.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.mmtv.R
import com.example.mmtv.model.MediaSource
import com.example.mmtv.ui.theme.focusBorderColor

/** An image from [model], with the placeholder poster while it loads, on error, or when there is none. */
@Composable
fun PosterImage(model: Any?, contentDescription: String?, contentScale: ContentScale, modifier: Modifier) {
    val placeholder = painterResource(R.drawable.movie_icon)
    AsyncImage(
        model = model, contentDescription = contentDescription, placeholder = placeholder, error = placeholder,
        fallback = placeholder, contentScale = contentScale, modifier = modifier
    )
}

/**
 * A poster card for a movie, series or channel. Callers pass the callbacks their row uses: a click
 * ([onClick], [onMediaClick] or [onClickAction]), focus ([onItemFocused], [onFocus], [onFocusAction])
 * and a long press ([onToggleFavorite], else [onMenuClick]).
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MediaCard(
    media: MediaSource,
    viewModel: MediaViewModel,
    modifier: Modifier = Modifier,
    width: Dp = 150.dp,
    isPortrait: Boolean = true,
    textHeight: Dp = 40.dp,
    onClick: (() -> Unit)? = null,
    onMenuClick: (() -> Unit)? = null,
    onItemFocused: (() -> Unit)? = null,
    onMediaClick: (() -> Unit)? = null,
    onToggleFavorite: (() -> Unit)? = null,
    onFocus: (() -> Unit)? = null,
    onClickAction: (() -> Unit)? = null,
    onFocusAction: (() -> Unit)? = null,
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(8.dp)
    Column(
        modifier
            .width(width)
            .onFocusChanged { state ->
                focused = state.isFocused
                if (state.isFocused) listOfNotNull(onItemFocused, onFocus, onFocusAction).forEach { it() }
            }
            .border(2.dp, if (focused) focusBorderColor else Color.Transparent, shape)
            .combinedClickable(
                onClick = { (onClick ?: onMediaClick ?: onClickAction)?.invoke() },
                onLongClick = onToggleFavorite ?: onMenuClick
            )
            .padding(4.dp)
    ) {
        Box {
            PosterImage(media.icon, media.name, ContentScale.Crop, Modifier.fillMaxWidth().aspectRatio(if (isPortrait) 2f / 3f else 16f / 9f).clip(shape))
            if (media.isFavorite || viewModel.favorites.any { it.id == media.id && it.type == media.type }) {
                Text("★", Modifier.align(Alignment.TopEnd).padding(4.dp), color = focusBorderColor)
            }
        }
        Text(
            media.name,
            Modifier.height(textHeight).padding(top = 4.dp),
            style = MaterialTheme.typography.bodySmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}
