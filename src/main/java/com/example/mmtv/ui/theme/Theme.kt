package com.example.mmtv.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The app's accent until a channel logo gives another. */
val accentColor = Color(0xFF2F80ED)
val focusBorderColor = Color(0xFFFFC83D)
val FocusWhite = Color(0xFFF5F5F5)
val SurfaceDark = Color(0xFF101418)

/** Dark TV theme whose primary colour is [themeColor] (MediaViewModel.currentThemeColor). */
@Composable
fun MMTVTheme(themeColor: Color = accentColor, content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = themeColor,
            onPrimary = Color.White,
            background = SurfaceDark,
            surface = SurfaceDark,
            onBackground = FocusWhite,
            onSurface = FocusWhite
        ),
        content = content
    )
}
