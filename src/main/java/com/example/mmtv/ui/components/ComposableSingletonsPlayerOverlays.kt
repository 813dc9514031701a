/*
 * Defines two composable lambdas for player overlays: a white close icon without a content
 * description, and the bold white label "SPELA FRÅN BÖRJAN" padded 14 dp horizontally and 8 dp
 * vertically.
 */
package com.example.mmtv.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

object ComposableSingletonsPlayerOverlays {

    /**
     * Each lambda is a val on an object, so it is created once and every caller shares the same
     * instance.
     */
    internal val closeIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null,
            tint = Color.White
        )
    }

    internal val spelaFranBorjanTextLambda: @Composable () -> Unit = {
        Text(
            text = "SPELA FRÅN BÖRJAN",
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }
}
