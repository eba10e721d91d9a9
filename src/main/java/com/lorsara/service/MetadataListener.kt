/*
 * Turns ExoPlayer track changes into a local ACTION_METADATA broadcast that PlayerService listens
 * for.
 */
package com.lorsara.service

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.lorsara.MyApp

/** Tells PlayerService (ACTION_METADATA) that the playing track changed, once its tracks are selected. */
class MetadataListener(private val trackSelector: DefaultTrackSelector) : AnalyticsListener {
    override fun onTracksChanged(
        eventTime: AnalyticsListener.EventTime,
        trackGroups: TrackGroupArray,
        trackSelections: TrackSelectionArray
    ) {
        // A change that arrives before the selector has mapped track info sends nothing; MyApp
        // must have run onCreate for getContext to work.
        if (trackSelector.currentMappedTrackInfo != null) {
            LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(Intent(ACTION_METADATA))
        }
    }
}
