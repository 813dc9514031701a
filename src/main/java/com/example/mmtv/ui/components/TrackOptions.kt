/*
 * Draws one row of a selectable track list: a full-width clickable surface that takes the theme's
 * primary colour when selected and a dark grey otherwise, with white text. SubtitleOptionItem
 * draws the same row by invoking that lambda with a Composer the caller supplies.
 */
package com.example.mmtv.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The selected colour comes from MaterialTheme, so under MMTVTheme it follows the themeColor
 * passed there.
 */
private val trackOptionRow: @Composable (String, Boolean, Modifier, () -> Unit) -> Unit = { label, selected, modifier, onClick ->
    Surface(onClick = onClick, modifier = modifier.fillMaxWidth(), color = if (selected) MaterialTheme.colorScheme.primary else Color(0xFF1C2229)) {
        // Selection shows twice: in the fill colour and as a "✓ " prefix before the label.
        Text(if (selected) "✓ $label" else label, Modifier.padding(12.dp), color = Color.White)
    }
}

/** A row of a track list, in the compiled form its callers use (explicit composer). */
@Suppress("UNCHECKED_CAST")
fun SubtitleOptionItem(label: String, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit, composer: Composer, changed: Int, defaults: Int) {
    (trackOptionRow as ComposableLambda).invoke(label, selected, modifier, onClick, composer, 0)
}

