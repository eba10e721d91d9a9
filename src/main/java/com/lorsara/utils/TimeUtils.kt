/*
 * Formats milliseconds as minutes and seconds, and reads the screen's pixel size from display
 * metrics.
 */
package com.lorsara.utils

import android.content.Context

object TimeUtils {
    /** Milliseconds as m:ss, e.g. 185000 gives "3:05". */
    fun formatDuration(millis: Long): String {
        // Partial seconds are cut off and minutes are not capped at 60: 3725000 gives "62:05".
        val seconds = millis / 1000
        return String.format("%d:%02d", seconds / 60, seconds % 60)
    }

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
