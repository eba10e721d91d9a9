/*
 * Robolectric tests for the FileManager singleton's three jobs: turning a title into a save name,
 * reading on-device music through the MediaStore provider, and keeping the stored list of
 * downloads. Device music comes from DeviceMediaStore, whose static ROWS list a test fills before
 * registering it under the "media" authority. The rows must be in place before the provider is set
 * up and getPlayOffline runs. The download test starts from fresh storage so that only its own
 * entries are counted.
 */
package com.lorsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorsara.model.SongItem;
import com.lorsara.utils.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void songNameIsPlainAccentFreeWithTheIdSuffix() {
        String name = FileManager.INSTANCE.getSongName("Café Déjà-vu!");
        // The accents are stripped, and the hyphen and the exclamation mark each become an
        // underscore. A further underscore then joins a four-digit suffix.
        assertTrue(name, name.matches("Cafe Deja_vu__\\d{4}"));
    }

    @Test
    public void offlineSongsComeFromMediaStoreSkippingGoneFilesAndNonMusic() throws Exception {
        File song = File.createTempFile("song", ".mp3");
        DeviceMediaStore.ROWS.clear();
        // The row fields are id, path, music flag, duration in milliseconds, title and artist.
        // Only this row survives: row 8 points at a missing file and row 9 has its music flag at
        // 0.
        DeviceMediaStore.ROWS.add(new Object[]{7L, song.getPath(), 1, 185000L, "Blue", "Ann"});
        DeviceMediaStore.ROWS.add(new Object[]{8L, "/gone.mp3", 1, 1000L, "Gone", "Bo"});
        DeviceMediaStore.ROWS.add(new Object[]{9L, song.getPath(), 0, 1000L, "Ring", "Cy"});
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");

        List<SongItem> songs = FileManager.INSTANCE.getPlayOffline(context);
        assertEquals(1, songs.size());
        assertEquals("Blue - Ann", songs.get(0).getName());
        // 185000 ms is 185 seconds, which is 3 minutes 5 seconds, shown as "3:05".
        assertEquals("3:05", songs.get(0).getDurations());
        assertEquals(7L, songs.get(0).getSongId());
        // Songs read from the device carry a download id of -1.
        assertEquals(-1, songs.get(0).getDownloadId());
    }

    @Test
    public void downloadListKeepsEntriesWhoseFileExistsAndDropsTheOthers() throws Exception {
        AppHost.freshStorage();
        SongItem kept = new SongItem();
        kept.setName("Kept");
        kept.setSaveName("Kept_0101");
        kept.setMediaStatus(SongItem.MediaStatus.VIDEO);
        kept.setDownloadLocalUrl(File.createTempFile("kept", ".mp4").getPath());
        SongItem gone = new SongItem();
        gone.setSaveName("Gone_0101");
        // This path does not exist, so getPlayDownload leaves the entry out even though it was
        // added.
        gone.setDownloadLocalUrl("/nowhere/gone.mp3");
        FileManager.INSTANCE.addPlayDownload(kept);
        FileManager.INSTANCE.addPlayDownload(gone);

        List<SongItem> downloads = FileManager.INSTANCE.getPlayDownload();
        assertEquals(1, downloads.size());
        assertEquals("Kept", downloads.get(0).getName());
        assertEquals(SongItem.MediaStatus.VIDEO, downloads.get(0).getMediaStatus());
    }
}
