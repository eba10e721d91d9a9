/*
 * Supplies the player notification's title, text and tap action from the saved play queue. Title
 * and text both read the queue entry at the player's current window index, so they are right only
 * while the player's window order matches FileManager's play queue. An index outside the queue
 * gives an empty title and no text, and no large icon is ever supplied.
 */
package com.lorsara.service

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.lorsara.MyApp
import com.lorsara.ui.base.MainActivity
import com.lorsara.utils.FileManager

/** The notification's content: the playing queue item, and a tap that opens the app. */
object DescriptionAdapter : PlayerNotificationManager.MediaDescriptionAdapter {
    override fun getCurrentContentTitle(player: Player): CharSequence =
        FileManager.getQueuePlay().getOrNull(player.currentWindowIndex)?.name ?: ""

    override fun getCurrentContentText(player: Player): CharSequence? =
        FileManager.getQueuePlay().getOrNull(player.currentWindowIndex)?.durations

    override fun createCurrentContentIntent(player: Player): PendingIntent? {
        val context = MyApp.getContext()
        // FLAG_IMMUTABLE exists from API 23 on; older versions pass no flags, and request code 0
        // keeps one intent for every tap.
        return PendingIntent.getActivity(
            context, 0, Intent(context, MainActivity::class.java),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        )
    }

    override fun getCurrentLargeIcon(player: Player, callback: PlayerNotificationManager.BitmapCallback): Bitmap? = null
}
