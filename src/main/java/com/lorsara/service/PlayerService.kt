/*
 * Plays a song queue with ExoPlayer inside an Android service that is driven by intents and
 * EventBus events. A MediaEvent stores the chosen index and sends STOP, then PLAY, back to this
 * service. onStartCommand turns PLAY into one concatenated source built from FileManager's queue,
 * then seeks to that index. Track changes go back on the bus as an UpdatePlayerEvent.
 * PlayerNotificationManager shows the media notification, and its listener moves the service into
 * and out of the foreground. Receivers registered in onCreate are removed in onDestroy.
 */
package com.lorsara.service

import android.app.Notification
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.lorsara.MyApp
import com.lorsara.R
import com.lorsara.event.MediaEvent
import com.lorsara.event.UpdatePlayerEvent
import com.lorsara.model.SongItem
import com.lorsara.utils.AppConst
import com.lorsara.utils.FileManager
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlayerService : Service() {
    private val binder = MyLocalBinder()
    lateinit var player: SimpleExoPlayer
    private var playerNotificationManager: PlayerNotificationManager? = null
    /**
     * Stays null until a MediaEvent arrives, and a null position also overwrites it. While it is
     * null the PLAY branch skips the seek, so playback starts at window 0.
     */
    private var currentPosition: Int? = null
    private val userAgent = "exoplayer-exoplayerserviceexample"
    private val descriptionAdapter =
        DescriptionAdapter
    private val noisyAudioIntentFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
    /**
     * Pauses rather than stops, so the prepared queue and position survive and playback can
     * resume. The isPlaying check leaves an already paused player untouched.
     */
    private val audioNoisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action && player.isPlaying) {
                player.playWhenReady = false
            }
        }
    }

    private val metadataIntentFilter = IntentFilter(ACTION_METADATA)
    /**
     * Registered only with LocalBroadcastManager, so only in-process broadcasts of ACTION_METADATA
     * reach it. invalidate asks the notification manager to redraw the current notification.
     */
    private val metadataReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (ACTION_METADATA == intent.action) {
                playerNotificationManager?.invalidate()
            }
        }
    }

    /**
     * Runs on the main thread, where the player was built. AppConst.PLAY_POSITION keeps its old
     * value when the event's position is null, but currentPosition does not.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayEvent(event: MediaEvent) {
        Log.d("devlog", "PlayerService onPlayEvent size event =" + event.songItems.size)
        Log.d("devlog", "PlayerService onPlayEvent size FileManager " + FileManager.getQueuePlay().size)
        currentPosition = event.position
        event.position?.let {
            AppConst.PLAY_POSITION = it
        }
        // STOP must come first: stop(true) drops the old source and position, so the PLAY intent
        // after it rebuilds the queue from FileManager.getQueuePlay() and seeks to currentPosition,
        // which is set just above.
        sendServiceIntent(SERVICE_ACTION_STOP)
        sendServiceIntent(SERVICE_ACTION_PLAY)
    }

    override fun onCreate() {
        super.onCreate()
        // Paired with unregister in onDestroy, so the bus does not keep delivering to a destroyed
        // service.
        EventBus.getDefault().register(this)
        // The same selector is passed to the player and to MetadataListener.
        val trackSelector = DefaultTrackSelector(this, AdaptiveTrackSelection.Factory())
        player = SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build()
        player.addAnalyticsListener(MetadataListener(trackSelector))
        // Must follow the player's construction, because addNotificationToPlayer calls
        // setPlayer(player) and reading an unset lateinit throws.
        addNotificationToPlayer()

        player.addAnalyticsListener(object : AnalyticsListener {

            override fun onTracksChanged(
                eventTime: AnalyticsListener.EventTime,
                trackGroups: TrackGroupArray,
                trackSelections: TrackSelectionArray
            ) {
                super.onTracksChanged(eventTime, trackGroups, trackSelections)
                Log.d("devlog", "addListener:onTracksChanged  state= " + player.playbackState)
                // buildMediaSource adds one source per queue item, in order. The window index
                // therefore also indexes the SongItem: window 2 maps to getQueuePlay()[2].
                EventBus.getDefault()
                    .post(
                        UpdatePlayerEvent(
                            FileManager.getQueuePlay()[player.currentWindowIndex],
                            player.currentWindowIndex,
                            player.playbackState
                        )
                    )
            }
        })

        // Uses the system-wide registerReceiver because the system sends the noisy broadcast. The
        // metadata receiver uses the local manager.
        registerReceiver(audioNoisyReceiver, noisyAudioIntentFilter)
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(metadataReceiver, metadataIntentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(audioNoisyReceiver)
        EventBus.getDefault().unregister(this)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(metadataReceiver)
        // Detaching the player removes the notification before the player is released.
        playerNotificationManager?.setPlayer(null)

        player.release()

    }

    /**
     * Returns the same binder every time, and bound clients call getService() on it to reach
     * player.
     */
    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    inner class MyLocalBinder : Binder() {
        fun getService(): PlayerService {
            return this@PlayerService
        }
    }

    /**
     * Every intent from sendServiceIntent lands here, and an unmatched action changes nothing.
     * START_NOT_STICKY keeps the system from recreating the service after it is killed.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Log.d("devlog", "action = " + intent.action)
        when (intent.action) {
            SERVICE_ACTION_PLAY -> {
                // The true argument resets the position to window 0, and the seek then moves it.
                // For example, currentPosition 2 starts the third song from its beginning.
                player.prepare(buildMediaSource(FileManager.getQueuePlay()), true, false)
                currentPosition?.let { player.seekToDefaultPosition(it) }
                player.playWhenReady = true
            }
            // Passing true resets the player and drops the current source, so only a later PLAY
            // resumes sound.
            SERVICE_ACTION_STOP -> player.stop(true)
            SERVICE_ACTION_PAUSE -> player.playWhenReady = false
            SERVICE_ACTION_NEXT -> player.next()
            SERVICE_ACTION_PREVIOUS -> player.previous()
        }

        return START_NOT_STICKY
    }

    /**
     * Joins one progressive source per SongItem so the player moves on through the queue. An empty
     * list gives an empty concatenation.
     */
    private fun buildMediaSource(tracks: List<SongItem>): MediaSource {
        val factory = DefaultDataSourceFactory(this, userAgent)
        val mediaSourceFactory = ProgressiveMediaSource.Factory(factory)
        val mediaSources = ConcatenatingMediaSource()

        for (item in tracks ){
            // Prefer the downloaded local file over the remote stream
            val source = mediaSourceFactory.createMediaSource(
                Uri.parse(
                    if(item.downloadLocalUrl.isNotEmpty())
                        item.downloadLocalUrl
                    else item.playUrl
                )
            )
            mediaSources.addMediaSource(source)
        }
        return mediaSources
    }

    private fun addNotificationToPlayer() {
        // Creates the channel with the id from R.string.chanel_id and app_name as its name. The 0
        // description resource means the channel has no description.
        playerNotificationManager = PlayerNotificationManager.createWithNotificationChannel(
            this,
            getString(R.string.chanel_id),
            R.string.app_name,
            0,
            FOREGROUND_SERVICE_NOTIFICATION_ID,
            descriptionAdapter,
            object : PlayerNotificationManager.NotificationListener {

                override fun onNotificationPosted(notificationId : Int, notification : Notification, ongoing : Boolean) {
                    super.onNotificationPosted(notificationId, notification, ongoing)
                    Log.d("devlog", "onNotificationPosted")
                    // The ongoing flag tracks active playback. startForeground keeps the service
                    // in the foreground while it plays. stopForeground(false) drops foreground
                    // status but leaves the notification visible, so the user can resume or swipe
                    // it away.
                    if (!ongoing) {
                        stopForeground(false)
                    } else {
                        startForeground(notificationId, notification)
                    }
                }

                override fun onNotificationCancelled(
                    notificationId: Int,
                    dismissedByUser: Boolean
                ) {
                    super.onNotificationCancelled(notificationId, dismissedByUser)
                    // Any cancellation, including a swipe after a pause, stops the service, and
                    // onDestroy then releases the player.
                    stopSelf()
                }
            }
        )

        playerNotificationManager?.apply {
            setUseNavigationActions(true)
            setUseNavigationActionsInCompactView(true)
            // At 1000 ms per step, fast-forward and rewind move the playhead by one second.
            setFastForwardIncrementMs(1000L)
            setRewindIncrementMs(1000L)
            // No stop button appears, so ending playback from the notification is left to
            // dismissal.
            setUseStopAction(false)
            setColorized(true)
            setColor(ContextCompat.getColor(MyApp.getContext(), R.color.colorPrimary))
            setUsePlayPauseActions(true)
            setUseChronometer(true)
            setPlayer(player)
        }
    }
}
