/*
 * Maps video dimensions to a quality label, checking width before height: 1280x720 gives HD.
 */
package com.example.mmtv.ui

fun videoQualityLabel(width: Int, height: Int): String {
    return when {
        width > 1920 -> "4K"
        height > 720 -> "Full HD"
        height > 480 -> "HD"
        else -> "SD"
    }
}
