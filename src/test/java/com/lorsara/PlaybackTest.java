/*
 * Robolectric tests for queue playback. Each test builds a three-song queue of short WAV files and
 * starts it through FileManager's saved queue and a MediaEvent on the EventBus. The tests then
 * check the service's ExoPlayer, the now-playing text, the notification and the queue sheet.
 * Control goes through service intents sent with sendServiceIntent, and results are awaited with
 * host.idleUntil until the now-playing text or the player state changes.
 */
package com.lorsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.lorsara.event.MediaEvent;
import com.lorsara.model.SongItem;
import com.lorsara.service.PlayerServiceActionsKt;
import com.lorsara.ui.base.MainActivity;
import com.lorsara.utils.FileManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * This list is handed to the app through saveQueuePlay and the event, so the queue sheet's
     * playing flags are read back from these same objects.
     */
    private final List<SongItem> songs = new ArrayList<>();
    private AppHost host;
    private MainActivity activity;
    private SimpleExoPlayer player;

    @Before
    public void launch() throws Exception {
        for (String name : new String[]{"First", "Second", "Third"}) {
            SongItem song = new SongItem();
            song.setName(name);
            // AppHost.wav fills each temp file with WAV audio, giving the player a real file to
            // open.
            song.setDownloadLocalUrl(AppHost.wav(File.createTempFile(name, ".wav")).getPath());
            songs.add(song);
        }
        host = new AppHost();
        activity = host.activity();
        // Taken from the service that AppHost holds, once the activity has started.
        player = host.service.get().player;
    }

    @After
    public void close() {
        host.close();
    }

    /** Plays the queue from position, paused at once: Robolectric's audio runs far faster than time. */
    private void playPaused(int position) throws Exception {
        // The queue is saved before the event is posted, and the event carries the same list and
        // position.
        FileManager.INSTANCE.saveQueuePlay(songs, position);
        EventBus.getDefault().post(new MediaEvent(songs, position));
        PlayerServiceActionsKt.sendServiceIntent(activity, PlayerServiceActionsKt.getSERVICE_ACTION_PAUSE(), null);
        // An empty now-playing text means nothing has started yet, so this waits for the first
        // title.
        host.idleUntil(() -> playing().length() > 0);
    }

    private String playing() {
        return ((TextView) activity.findViewById(R.id.tvPlaying)).getText().toString();
    }

    @Test
    public void mediaEventPlaysTheSavedQueueFromItsPosition() throws Exception {
        playPaused(1);
        assertEquals("Second", playing());
        // Position 1 starts the second song, yet all three songs are loaded into the player.
        assertEquals(3, player.getMediaItemCount());
        ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));
        // The notification may arrive after the title, so the test waits for it before reading its
        // title extra.
        host.idleUntil(() -> !notifications.getAllNotifications().isEmpty());
        assertEquals("Second", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pauseAndNextActOnThePlayer() throws Exception {
        playPaused(0);
        // playWhenReady being false shows that the pause intent reached the player.
        assertFalse(player.getPlayWhenReady());
        assertEquals("First", playing());
        PlayerServiceActionsKt.sendServiceIntent(activity, PlayerServiceActionsKt.getSERVICE_ACTION_NEXT(), null);
        host.idleUntil(() -> "Second".equals(playing()));
        // NEXT moves from window 0 to window 1, the second song.
        assertEquals(1, player.getCurrentWindowIndex());
    }

    @Test
    public void queueSheetPlaysATappedRowAndClearsAnother() throws Exception {
        playPaused(0);
        activity.findViewById(R.id.ivQueue).performClick();
        host.idle();
        // The queue sheet is a DialogFragment added under the tag "PlayQueueFragment".
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PlayQueueFragment");
        // Taps the container of row 2, the third song.
        AppHost.tap(sheet.getView().findViewById(R.id.rvSongs), 2, R.id.viewContainer);
        host.idleUntil(() -> "Third".equals(playing()));
        assertTrue(songs.get(2).isPlaying());
        assertFalse(songs.get(0).isPlaying());
        // Tapping a row resumes playback even though the queue was paused.
        assertTrue(player.getPlayWhenReady());

        // Clearing row 0 removes the first song from both the saved queue and the sheet. That
        // leaves Second at the head and two rows.
        AppHost.tap(sheet.getView().findViewById(R.id.rvSongs), 0, R.id.ivClear);
        host.idle();
        assertEquals("Second", FileManager.INSTANCE.getQueuePlay().get(0).getName());
        assertEquals(2, FileManager.INSTANCE.getQueuePlay().size());
        assertEquals(2, ((RecyclerView) sheet.getView().findViewById(R.id.rvSongs)).getAdapter().getItemCount());
        // After the removal the player is left in STATE_IDLE.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }
}
