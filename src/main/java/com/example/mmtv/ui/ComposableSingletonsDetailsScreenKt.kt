/*
 * Holds composable lambdas as vals in a singleton object, so the details screen can pass the same
 * instances as slot content instead of building new lambdas on each recomposition. The RowScope
 * lambdas fill button rows, the LazyItemScope ones become lazy list items, and the parameterless
 * ones fill plain text slots.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable lambdas used by the details screen.
object ComposableSingletonsDetailsScreenKt {
    // Play button content: icon, gap and label.
    internal val buttonSpelaFilmLambda: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            "SPELA FILM",
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            style = MaterialTheme.typography.titleMedium.copy(
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
        )
    }

    /**
     * Uses the same style as the play label (titleMedium at 14sp SemiBold), single line with
     * ellipsis, so a narrow button cuts the label rather than wrapping it.
     */
    internal val buttonAvsnittLambda: @Composable RowScope.() -> Unit = {
        Text(
            "AVSNITT",
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            style = MaterialTheme.typography.titleMedium.copy(
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
        )
    }

    /**
     * Emits 48dp of empty height as its own lazy item; it has no width of its own, so it only
     * pushes later items down.
     */
    internal val spacerItemLambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(48.dp))
    }

    // Loading indicator row.
    internal val loadingItemLambda: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(32.dp),
            contentAlignment = Alignment.Center
        ) {
            // No progress value is passed, so the indicator is indeterminate and spins until the
            // caller stops emitting this item.
            CircularProgressIndicator()
        }
    }

    /**
     * The color is fixed to White regardless of theme, unlike the other labels, which take their
     * color from the enclosing component.
     */
    internal val buttonFortsattLambda: @Composable RowScope.() -> Unit = {
        Text(
            "Fortsätt",
            color = Color.White
        )
    }

    /**
     * Default Text style, so color and typography come from whatever the enclosing button
     * provides.
     */
    internal val textButtonBorjaOmLambda: @Composable RowScope.() -> Unit = {
        Text("Börja om")
    }

    /**
     * No receiver scope, so it fits any slot typed as a plain composable.
     */
    internal val fortsattTittaTextLambda: @Composable () -> Unit = {
        Text("Fortsätt titta?")
    }

    /**
     * No maxLines or softWrap limit is set, so this longer sentence may wrap across several lines.
     */
    internal val fortsattTittaQuestionLambda: @Composable () -> Unit = {
        Text("Vill du fortsätta där du slutade eller börja från början?")
    }
}
