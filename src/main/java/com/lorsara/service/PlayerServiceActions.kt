package com.lorsara.service

import android.content.Context
import android.content.Intent
import android.os.Build

import com.lorsara.MyApp

/**
 * Read once when this file's class first loads, so MyApp's context must already exist by then.
 */
private val PACKAGE = MyApp.getContext().getPackageName()
val ACTION_METADATA: String = "$PACKAGE.ACTION_METADATA"
val NOTIFICATION_ACTION: String = "$PACKAGE.NOTIFICATION_ACTION"
val SERVICE_ACTION_PLAY: String = "$PACKAGE.SERVICE_ACTION_PLAY"
val SERVICE_ACTION_PAUSE: String = "$PACKAGE.SERVICE_ACTION_PAUSE"
val SERVICE_ACTION_STOP: String = "$PACKAGE.SERVICE_ACTION_STOP"
val SERVICE_ACTION_NEXT: String = "$PACKAGE.SERVICE_ACTION_NEXT"
val SERVICE_ACTION_PREVIOUS: String = "$PACKAGE.SERVICE_ACTION_PREVIOUS"
val SERVICE_EXTRA_STRING: String = "$PACKAGE.SERVICE_EXTRA_STRING"
const val FOREGROUND_SERVICE_NOTIFICATION_ID = 101

/**
 * @return Whether or not this Android device is running 26 (O) or newer
 */
fun isOreoPlus() =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

/**
 * Sends an [Intent] to [PlayerService], started as a foreground service
 * on Android O and newer.
 * @param action internal action constant for the service to decide what to do
 * @param stringExtra a [String] of data
 */
fun Context.sendServiceIntent(
    action: String,
    stringExtra: String? = null
) {
    val intent = Intent(this, PlayerService::class.java)
    intent.action = action
    stringExtra?.let { intent.putExtra(SERVICE_EXTRA_STRING, it) }
    try {
        // From O on, a service started this way must call startForeground soon. Any start failure
        // is caught and dropped here, so callers get no signal.
        if (isOreoPlus()) startForegroundService(intent)
        else startService(intent)
    } catch (exception: Exception) {
    }
}
