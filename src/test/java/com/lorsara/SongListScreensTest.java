/*
 * Robolectric tests for the Downloaded and Offline song lists opened from the home cards.
 * Downloads are registered through FileManager.addPlayDownload, and device songs through the
 * DeviceMediaStore provider's ROWS. The tests tap rows to play, open a video, share and delete,
 * confirming deletes through the AlertDialog and checking toasts, stored lists and adapters.
 * Storage permissions are granted before each test, and the test that denies one does so before
 * building its host.
 */
package com.lorsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorsara.model.SongItem;
import com.lorsara.ui.base.MainActivity;
import com.lorsara.utils.FileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SongListScreensTest {
    private AppHost host;
    private MainActivity activity;

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void close() {
        host.close();
    }

    /**
     * Takes the activity from the host, clicks the given home card, idles and returns that
     * screen's song list.
     */
    private RecyclerView open(int card) {
        activity = host.activity();
        activity.findViewById(card).performClick();
        host.idle();
        return activity.findViewById(R.id.rvSongs);
    }

    /**
     * The save name equals the display name, and every entry gets download id 1.
     */
    private static SongItem download(String name, SongItem.MediaStatus media, File file) {
        SongItem song = new SongItem();
        song.setName(name);
        song.setSaveName(name);
        song.setDownloadId(1);
        song.setMediaStatus(media);
        song.setDownloadLocalUrl(file.getPath());
        FileManager.INSTANCE.addPlayDownload(song);
        return song;
    }

    private void confirmDelete() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
    }

    /** A recreated screen, as after a rotation, does not handle the last delete result again. */
    private void recreateShowsNoToast() {
        ShadowToast.reset();
        host.activity.recreate();
        host.idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private String playing() {
        return ((TextView) activity.findViewById(R.id.tvPlaying)).getText().toString();
    }

    @Test
    public void downloadedSongsPlayOpenAsVideoShareAndDelete() throws Exception {
        host = new AppHost();
        // The audio file goes in the folder that FileManager.getPath returns, and mkdirs creates
        // that folder if it is absent. The clip below is created in the same folder.
        File audio = new File(FileManager.INSTANCE.getPath(RuntimeEnvironment.getApplication()), "Blue.mp3");
        audio.getParentFile().mkdirs();
        AppHost.wav(audio);
        download("Blue", SongItem.MediaStatus.AUDIO, audio);
        download("Clip", SongItem.MediaStatus.VIDEO, File.createTempFile("clip", ".mp4", audio.getParentFile()));
        RecyclerView rows = open(R.id.viewDownload);
        // Both entries show because both files exist.
        assertEquals(2, ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size());

        AppHost.tap(rows, 0, R.id.viewContainer);
        host.idleUntil(() -> "Blue".equals(playing()));
        // Tapping the audio row queues both downloaded entries, not only the tapped one.
        assertEquals(2, FileManager.INSTANCE.getQueuePlay().size());

        // The video row opens in another activity instead of playing in the app.
        AppHost.tap(rows, 1, R.id.viewContainer);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The file is passed as a content URI with a read grant, not as a file path.
        assertEquals("content", video.getData().getScheme());
        assertEquals("video/*", video.getType());
        assertTrue((video.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        AppHost.tap(rows, 0, R.id.ivShare);
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser intent does.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // On this screen the ivDownload icon starts a delete, which waits for confirmation.
        AppHost.tap(rows, 0, R.id.ivDownload);
        confirmDelete();
        // Confirming removes the file from disk as well as its entry, leaving only the clip.
        assertFalse(audio.exists());
        assertEquals(1, FileManager.INSTANCE.getPlayDownload().size());
        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size());
        // Recreating the screen must not show the success toast again.
        recreateShowsNoToast();
    }

    @Test
    public void aDownloadWhoseFileCannotBeRemovedShowsTheError() throws Exception {
        host = new AppHost();
        // createTempFile reserves a unique name. Deleting that file and making a directory with a
        // child in its place gives a non-empty directory, which File.delete cannot remove.
        File folder = File.createTempFile("busy", "");
        folder.delete();
        new File(folder, "inside").mkdirs();
        download("Busy", SongItem.MediaStatus.AUDIO, folder);
        RecyclerView rows = open(R.id.viewDownload);
        AppHost.tap(rows, 0, R.id.ivDownload);
        confirmDelete();
        assertEquals(activity.getString(R.string.delete_error), ShadowToast.getTextOfLatestToast());
        // The entry stays registered when its removal fails.
        assertEquals(1, FileManager.INSTANCE.getPlayDownload().size());
    }

    @Test
    public void offlineSongsFromTheDevicePlayAndDelete() throws Exception {
        File song = AppHost.wav(File.createTempFile("song", ".wav"));
        DeviceMediaStore.ROWS.clear();
        // CURSORS is cleared as well, so the closing check below sees only this test's cursors.
        DeviceMediaStore.CURSORS.clear();
        // Same row layout as in FileManagerTest: id 7, this file's path, music flag 1, 185000 ms,
        // title Blue, artist Ann.
        DeviceMediaStore.ROWS.add(new Object[]{7L, song.getPath(), 1, 185000L, "Blue", "Ann"});
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        host = new AppHost();
        RecyclerView rows = open(R.id.viewOffline);
        AppHost.tap(rows, 0, R.id.viewContainer);
        // Device songs show as the title, a dash, then the artist.
        host.idleUntil(() -> "Blue - Ann".equals(playing()));

        AppHost.tap(rows, 0, R.id.ivDownload);
        confirmDelete();
        // Deleting a device song removes its row from the provider.
        assertTrue(DeviceMediaStore.ROWS.isEmpty());
        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertTrue(((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().isEmpty());
        // Every cursor the provider handed out must be closed once the delete has finished.
        assertTrue(DeviceMediaStore.CURSORS.stream().allMatch(Cursor::isClosed));
        recreateShowsNoToast();
    }

    @Test
    public void withoutStoragePermissionTheListsStayEmpty() throws Exception {
        // Only READ is denied, while WRITE stays granted from the @Before step. Both happen before
        // the host is built.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        host = new AppHost();
        download("Blue", SongItem.MediaStatus.AUDIO, File.createTempFile("blue", ".mp3"));
        RecyclerView rows = open(R.id.viewDownload);
        // The entry is stored and its file exists, yet the list stays empty and shows its empty
        // view.
        assertTrue(((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().isEmpty());
        assertTrue(((BaseQuickAdapter<?, ?>) rows.getAdapter()).hasEmptyView());
    }
}
