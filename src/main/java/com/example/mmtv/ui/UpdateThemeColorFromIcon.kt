/*
 * Sets the theme color from an ARGB color integer.
 */
package com.example.mmtv.ui

import androidx.compose.ui.graphics.Color

internal fun MediaViewModel.updateThemeColorFromIcon(colorInt: Int) {
        currentThemeColor = Color(colorInt)
}
