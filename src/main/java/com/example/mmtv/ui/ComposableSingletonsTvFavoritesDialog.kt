/*
 * Holds composable lambdas, each created once as a field, that render fixed Swedish text for
 * dialog buttons and for an empty grid.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Shared composable contents for the favorites dialog buttons and its empty-grid item.
object ComposableSingletonsTvFavoritesDialog {

    /**
     * The RowScope receiver lets this fit any content slot that takes a RowScope receiver.
     */
    internal val buttonAvbrytLambda: @Composable RowScope.() -> Unit = {
        Text("Avbryt")
    }

    internal val buttonMarkeraAllaLambda: @Composable RowScope.() -> Unit = {
        Text("Markera alla")
    }

    internal val buttonAvmarkeraAllaLambda: @Composable RowScope.() -> Unit = {
        Text("Avmarkera alla")
    }

    /**
     * The LazyGridItemScope receiver means it can only run inside a lazy grid item.
     */
    internal val ingaKanalerItemLambda: @Composable LazyGridItemScope.() -> Unit = {
        Text("Inga kanaler hittades.", Modifier.padding(16.dp), color = Color.Gray)
    }
}
