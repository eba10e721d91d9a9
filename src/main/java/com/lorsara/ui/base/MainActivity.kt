/*
 * Wires the main screen to the bound PlayerService and to EventBus. Binding hands the service's
 * player to the control bar, and subscriptions bring in track changes, stop requests and download
 * requests. Each download runs through PRDownloader: progress, pause, completion and error update
 * the SongItem in place, persist it with FileManager.updateQueueDownload and repost it as
 * UpdateDownloadProgressEvent. Completion also adds the item to the downloaded list and posts
 * fresh song counts. Starts are counted in shared preferences to time the rate dialog, and
 * onDestroy undoes onCreate's registration and binding.
 */
package com.lorsara.ui.base

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.google.android.exoplayer2.ui.PlayerControlView
import com.lorsara.R
import com.lorsara.event.ControlMediaEvent
import com.lorsara.event.DownloadEvent
import com.lorsara.event.UpdateDownloadProgressEvent
import com.lorsara.event.UpdatePlayerEvent
import com.lorsara.event.UpdateSongCountEvent
import com.lorsara.model.SongItem
import com.lorsara.service.PlayerService
import com.lorsara.service.SERVICE_ACTION_STOP
import com.lorsara.service.sendServiceIntent
import com.lorsara.ui.download.DownloadQueueFragment
import com.lorsara.ui.play.PlayQueueFragment
import com.lorsara.utils.Ads
import com.lorsara.utils.AppConst
import com.lorsara.utils.DialogUtils
import com.lorsara.utils.FileManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

/**
 * Hosts the screens (navigation graph), the player bar and the banner; runs the downloads and
 * passes player and control events to PlayerService.
 */
class MainActivity : AppCompatActivity() {
    /**
     * One instance serves every opening of the queue sheet, so isAdded tells whether it is showing
     * and updates can go straight to it.
     */
    private val playQueueFragment = PlayQueueFragment()
    /**
     * Start count from countRun; set to 0 once the rate dialog shows, so later resumes of this
     * instance skip it.
     */
    private var runCount = 0
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // The cast holds because the bind intent names PlayerService; any other binder type
            // would throw ClassCastException.
            val service = (binder as PlayerService.MyLocalBinder).getService()
            findViewById<PlayerControlView>(R.id.playerControl).player = service.player
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Detaches the control bar so it keeps no player from a service that is gone.
            findViewById<PlayerControlView>(R.id.playerControl).player = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Recomputed on every creation from the device locale; a French locale, for example, makes
        // it false.
        AppConst.IS_ENGLISH_LANGUAGE = Locale.getDefault().language == Locale.ENGLISH.language
        // The connection arrives later through serviceConnection, so the control bar has no player
        // right after onCreate.
        bindService(Intent(this, PlayerService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        EventBus.getDefault().register(this)
        findViewById<ImageView>(R.id.ivQueue).setOnClickListener {
            // Showing a fragment that is already added would fail, so a second tap while the sheet
            // is open does nothing.
            if (!playQueueFragment.isAdded) {
                // Runs before show so the sheet opens on the last playing position that
                // onUpdatePlayerEvent stored.
                playQueueFragment.onUpdateUIPlayer(AppConst.PLAY_POSITION)
                playQueueFragment.show(supportFragmentManager, "PlayQueueFragment")
            }
        }
        loadBanner()
        runCount = countRun()
    }

    override fun onResume() {
        super.onResume()
        AppConst.IS_APP_PAUSE = false
        // Inside the rate range the rate dialog shows, once this start is in the foreground.
        if (runCount in AppConst.AUTO_SHOW_RATE_FROM..AppConst.DONT_SHOW_AUTO_RATE_AFTER) {
            DialogUtils.onShowDialogRate(this, getSharedPreferences(packageName, Context.MODE_PRIVATE))
            // Only this in-memory copy is reset; the stored preference count keeps its value.
            runCount = 0
        }
    }

    override fun onPause() {
        AppConst.IS_APP_PAUSE = true
        super.onPause()
    }

    override fun onDestroy() {
        // Leaving the registration or the binding in place would keep this destroyed activity
        // referenced.
        EventBus.getDefault().unregister(this)
        unbindService(serviceConnection)
        super.onDestroy()
    }

    private fun loadBanner() {
        // The banner shows only after an ad loads and hides when loading fails; the other
        // callbacks do nothing.
        Ads.getInstance(this).loadBannerAd(findViewById(R.id.adView), object : MaxAdViewAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                Ads.getInstance(this@MainActivity).showBanner()
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                Ads.getInstance(this@MainActivity).hideBanner()
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
            override fun onAdDisplayed(ad: MaxAd) {}
            override fun onAdHidden(ad: MaxAd) {}
            override fun onAdClicked(ad: MaxAd) {}
            override fun onAdExpanded(ad: MaxAd) {}
            override fun onAdCollapsed(ad: MaxAd) {}
        })
    }

    /** Each start counts up "Count_run_app". */
    private fun countRun(): Int {
        val pref = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        // A missing key reads as 0, so the first start returns 1; the new count is returned
        // without waiting for apply's write.
        val count = pref.getInt("Count_run_app", 0) + 1
        pref.edit().putInt("Count_run_app", count).apply()
        return count
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdatePlayerEvent(event: UpdatePlayerEvent) {
        findViewById<TextView>(R.id.tvPlaying).text = event.songItem.name
        // Stored so that a queue sheet opened later starts at this position.
        AppConst.PLAY_POSITION = event.position
        if (playQueueFragment.isAdded) {
            playQueueFragment.onUpdateUIPlayer(event.position)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onControlMediaEvent(event: ControlMediaEvent) {
        if (event.controlType == ControlMediaEvent.ControlType.STOP) {
            sendServiceIntent(SERVICE_ACTION_STOP)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(event: DownloadEvent) {
        val item = event.item
        if (item == null) {
            // Shown from the NavHostFragment, so the sheet's findNavController() finds the app's.
            val navHost = supportFragmentManager.findFragmentById(R.id.navHost)!!
            DownloadQueueFragment().show(navHost.childFragmentManager, "DownloadQueueFragment")
        } else {
            download(item)
        }
    }

    /** Downloads the item's audio, or its video, into FileManager.getPath as saveName. */
    private fun download(item: SongItem) {
        // Queued before the transfer starts, so the sheet lists the item at once; every later
        // callback updates that entry through onDownloadChanged.
        FileManager.addQueueDownload(item)
        val isVideo = item.mediaStatus == SongItem.MediaStatus.VIDEO
        val dirPath = FileManager.getPath(this)
        // A saveName of "song" becomes "song.mp4" for video and "song.mp3" for audio.
        val fileName = item.saveName + if (isVideo) ".mp4" else ".mp3"
        // Stores PRDownloader's id for this transfer, the id its pause, resume and cancel calls
        // take.
        item.downloadId = PRDownloader.download(
            if (isVideo) item.downloadVideoUrl else item.downloadAudioUrl, dirPath, fileName
        ).build()
            .setOnProgressListener { progress ->
                item.downloadStatus = SongItem.DownloadStatus.DOWNLOADING
                // An unknown length leaves the previous percent; 20000 of 200000 bytes gives
                // 2000000 / 200000 = 10, multiplied first in Long so no precision is lost.
                if (progress.totalBytes > 0) {
                    item.downloadPercent = (progress.currentBytes * 100 / progress.totalBytes).toInt()
                }
                onDownloadChanged(item)
            }
            .setOnPauseListener {
                // A pause sets STOP, the same status an error sets.
                item.downloadStatus = SongItem.DownloadStatus.STOP
                onDownloadChanged(item)
            }
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    item.downloadStatus = SongItem.DownloadStatus.COMPLETE
                    // Plain concatenation, so getPath must end with a separator for this to name
                    // the saved file.
                    item.downloadLocalUrl = dirPath + fileName
                    FileManager.addPlayDownload(item)
                    onDownloadChanged(item)
                    // Counts are read after addPlayDownload, so the downloaded count already
                    // includes this item.
                    EventBus.getDefault().post(
                        UpdateSongCountEvent(
                            FileManager.getPlayDownload().size,
                            FileManager.getPlayOffline(this@MainActivity).size
                        )
                    )
                }

                override fun onError(error: Error) {
                    item.downloadStatus = SongItem.DownloadStatus.STOP
                    onDownloadChanged(item)
                    DialogUtils.showError(this@MainActivity, error.connectionException.toString())
                }
            })
    }

    private fun onDownloadChanged(item: SongItem) {
        // Every status change goes through here: persisted to the queue first, then announced, so
        // subscribers that read FileManager see the new state.
        FileManager.updateQueueDownload(item)
        EventBus.getDefault().post(UpdateDownloadProgressEvent(item))
    }
}
