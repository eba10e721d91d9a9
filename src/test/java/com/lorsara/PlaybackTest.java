package com.lorsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.lorsara.event.MediaEvent;
import com.lorsara.model.SongItem;
import com.lorsara.service.PlayerServiceKtKt;
import com.lorsara.ui.base.MainActivity;
import com.lorsara.utils.FileManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final List<SongItem> songs = new ArrayList<>();
    private AppHost host;
    private MainActivity activity;
    private SimpleExoPlayer player;

    /** Ten seconds of 16-bit mono PCM silence at 8 kHz. */
    private static String wav(String name) throws Exception {
        File file = File.createTempFile(name, ".wav");
        ByteBuffer b = ByteBuffer.allocate(44 + 160000).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 160000).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(160000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file.getPath();
    }

    @Before
    public void launch() throws Exception {
        for (String name : new String[]{"First", "Second", "Third"}) {
            SongItem song = new SongItem();
            song.setName(name);
            song.setDownloadLocalUrl(wav(name));
            songs.add(song);
        }
        host = new AppHost();
        activity = host.activity();
        player = host.service.get().player;
    }

    @After
    public void close() {
        host.close();
    }

    private void play(int position) throws Exception {
        FileManager.INSTANCE.saveQueuePlay(songs, position);
        EventBus.getDefault().post(new MediaEvent(songs, position));
        host.idleUntil(() -> playing().length() > 0);
    }

    private String playing() {
        return ((TextView) activity.findViewById(R.id.tvPlaying)).getText().toString();
    }

    @Test
    public void mediaEventPlaysTheSavedQueueFromItsPosition() throws Exception {
        play(1);
        assertEquals("Second", playing());
        assertEquals(3, player.getMediaItemCount());
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void nextAndPauseActOnThePlayer() throws Exception {
        play(0);
        PlayerServiceKtKt.sendServiceIntent(activity, PlayerServiceKtKt.getSERVICE_ACTION_NEXT(), null);
        host.idleUntil(() -> "Second".equals(playing()));
        PlayerServiceKtKt.sendServiceIntent(activity, PlayerServiceKtKt.getSERVICE_ACTION_PAUSE(), null);
        host.idle();
        assertFalse(player.getPlayWhenReady());
    }

    @Test
    public void queueSheetPlaysATappedRowAndClearsAnother() throws Exception {
        play(0);
        activity.findViewById(R.id.ivQueue).performClick();
        host.idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PlayQueueFragment");
        AppHost.tap(sheet.getView().findViewById(R.id.rvSongs), 2, R.id.viewContainer);
        host.idleUntil(() -> "Third".equals(playing()));
        assertTrue(songs.get(2).isPlaying());
        assertFalse(songs.get(0).isPlaying());

        AppHost.tap(sheet.getView().findViewById(R.id.rvSongs), 0, R.id.ivClear);
        host.idle();
        assertEquals("Second", FileManager.INSTANCE.getQueuePlay().get(0).getName());
        assertEquals(2, FileManager.INSTANCE.getQueuePlay().size());
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }
}
