/*
 * Robolectric tests that drive downloads end to end. Each download starts either from a search
 * result tapped in the search screen or from a DownloadEvent posted directly. PRDownloader then
 * fetches from a local file URI or from a loopback HTTP server. Results are checked through the
 * item's status, FileManager's queue and downloaded lists, the queue sheet's rows and the saved
 * file's bytes. Searches write a one-line, tab-separated catalog file and name it in the
 * newpipe.catalog system property, which close clears.
 */
package com.lorsara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsara.event.DownloadEvent;
import com.lorsara.model.SongItem;
import com.lorsara.ui.base.MainActivity;
import com.lorsara.ui.search.SongSearchAdapter;
import com.lorsara.utils.AppConst;
import com.lorsara.utils.FileManager;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * 200000 bytes filled from a fixed seed, so every run serves and compares the same content.
     */
    private final byte[] body = new byte[200_000];
    /**
     * Held at 1 until a test lets the first HTTP response finish; close also counts it down.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private AppHost host;
    private MainActivity activity;

    @Before
    public void openSearch() throws Exception {
        new Random(1).nextBytes(body);
        // The download queue is static state that outlives each test, so it is emptied first.
        AppConst.INSTANCE.getDOWNLOAD_QUEUE().clear();
        // Loopback server: the first request sends a part, then waits for release.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 above lets the system pick a free port, which tests read back from
        // server.getAddress().
        server.createContext("/song", exchange -> {
            // Only requests made before release count as first; a resume after countDown gets the
            // whole body without waiting.
            boolean first = release.getCount() > 0;
            // The full length is announced up front, so a response cut off at the wait reaches the
            // client as a partial body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // 20000 bytes, a tenth of the body, arrive before the wait, enough for a progress
                // callback at 10 percent.
                out.write(body, 0, 20_000);
                out.flush();
                if (first) {
                    release.await();
                }
                out.write(body, 20_000, body.length - 20_000);
            } catch (Exception ignored) {
            }
        });
        server.start();
        host = new AppHost();
        activity = host.activity();
        // Opens the search screen, whose etSearch, ivSearch and rvSongs the searches use.
        activity.findViewById(R.id.viewSearch).performClick();
        host.idle();
    }

    @After
    public void close() {
        // Released before the server stops, so a handler still blocked at release returns.
        release.countDown();
        server.stop(0);
        host.close();
        System.clearProperty("newpipe.catalog");
    }

    private SongItem download(String url) {
        SongItem item = new SongItem();
        item.setName("Blue");
        item.setDownloadAudioUrl(url);
        // The save name comes from getSongName; the first test checks its unaccented,
        // underscore-suffixed form.
        item.setSaveName(FileManager.INSTANCE.getSongName("Blue"));
        item.setDownloadStatus(SongItem.DownloadStatus.QUEUE);
        // MainActivity's main-thread subscriber takes this and starts the download.
        EventBus.getDefault().post(new DownloadEvent(item));
        return item;
    }

    private void tapSheetRow(int viewId) {
        activity.findViewById(R.id.viewDownload).performClick();
        host.idle();
        Fragment navHost = activity.getSupportFragmentManager().findFragmentById(R.id.navHost);
        // The sheet is looked up where onDownloadEvent shows it: in the nav host's child fragment
        // manager under its tag.
        DialogFragment sheet = (DialogFragment) navHost.getChildFragmentManager().findFragmentByTag("DownloadQueueFragment");
        AppHost.tap(sheet.getView().findViewById(R.id.rvSongs), 0, viewId);
    }

    private File savedFile(SongItem item) {
        // Concatenates like MainActivity's download does, so it names the same file.
        return new File(FileManager.INSTANCE.getPath(activity) + item.getSaveName() + ".mp3");
    }

    private RecyclerView searchOne(String catalogLine) throws Exception {
        File catalog = File.createTempFile("catalog", ".tsv");
        Files.writeString(catalog.toPath(), catalogLine);
        System.setProperty("newpipe.catalog", catalog.getPath());
        ((AutoCompleteTextView) activity.findViewById(R.id.etSearch)).setText("blue");
        activity.findViewById(R.id.ivSearch).performClick();
        RecyclerView results = activity.findViewById(R.id.rvSongs);
        // Waits for the background search thread to post exactly one result.
        host.idleUntil(() -> ((SongSearchAdapter) results.getAdapter()).getData().size() == 1);
        return results;
    }

    @Test
    public void aResultsDownloadEndsInTheDownloadedListAndItsRowOpensIt() throws Exception {
        File source = File.createTempFile("blue", ".mp3");
        Files.write(source.toPath(), body);
        // The catalog fields used here are a name, a duration in seconds and the audio URL; the
        // accented name exercises the save name.
        RecyclerView results = searchOne("Blue Café\t185\t" + source.toURI() + "\t\t\n");
        AppHost.tap(results, 0, R.id.ivDownloadAudio);

        host.idleUntil(() -> !FileManager.INSTANCE.getPlayDownload().isEmpty());
        SongItem item = FileManager.INSTANCE.getQueueDownload().get(0);
        assertEquals(SongItem.DownloadStatus.COMPLETE, item.getDownloadStatus());
        // "Blue Café" appears unaccented in the save name.
        assertTrue(item.getSaveName().startsWith("Blue Cafe_"));
        assertArrayEquals(body, Files.readAllBytes(savedFile(item).toPath()));
        // downloadLocalUrl is dirPath plus the file name, so it matches the saved file's path.
        assertEquals(savedFile(item).getPath(), FileManager.INSTANCE.getPlayDownload().get(0).getDownloadLocalUrl());

        tapSheetRow(R.id.viewContainer);
        host.idle();
        // Tapping a finished row in the queue sheet navigates to the downloaded songs screen.
        assertEquals(R.id.songDownloadFragment, MainActivityTest.nav(activity).getCurrentDestination().getId());
    }

    @Test
    @Config(qualifiers = "fr")
    public void onANonEnglishDeviceAResultsVideoDownloadsAsVideo() throws Exception {
        File video = File.createTempFile("blue", ".mp4");
        Files.write(video.toPath(), body);
        // The audio URL points nowhere, so only the video URL in the fourth field can supply the
        // body.
        RecyclerView results = searchOne("Blue\t185\tfile:///nowhere/blue.mp3\t" + video.toURI() + "\t\n");
        assertEquals(View.VISIBLE, results.getChildAt(0).findViewById(R.id.ivDownloadVideo).getVisibility());
        AppHost.tap(results, 0, R.id.ivDownloadVideo);

        host.idleUntil(() -> !FileManager.INSTANCE.getPlayDownload().isEmpty());
        SongItem item = FileManager.INSTANCE.getPlayDownload().get(0);
        assertEquals(SongItem.MediaStatus.VIDEO, item.getMediaStatus());
        // The .mp4 ending comes from the item's VIDEO media status.
        assertTrue(item.getDownloadLocalUrl().endsWith(".mp4"));
        assertArrayEquals(body, Files.readAllBytes(new File(item.getDownloadLocalUrl()).toPath()));
    }

    @Test
    public void pauseThenResumeInTheQueueEndsComplete() throws Exception {
        SongItem item = download("http://127.0.0.1:" + server.getAddress().getPort() + "/song");
        // The server holds the first request after 20000 bytes, so the download stays DOWNLOADING
        // here.
        host.idleUntil(() -> item.getDownloadStatus() == SongItem.DownloadStatus.DOWNLOADING);
        // ivStop pauses the transfer while the server still holds it.
        tapSheetRow(R.id.ivStop);
        // Lets the blocked handler finish now that the client has paused.
        release.countDown();
        host.idleUntil(() -> item.getDownloadStatus() == SongItem.DownloadStatus.STOP);
        // A paused item must not appear among the downloaded songs.
        assertTrue(FileManager.INSTANCE.getPlayDownload().isEmpty());

        tapSheetRow(R.id.ivDownload);
        // The resumed request comes after release, so the server sends the whole body without
        // waiting.
        host.idleUntil(() -> item.getDownloadStatus() == SongItem.DownloadStatus.COMPLETE);
        assertEquals(100, item.getDownloadPercent());
        assertArrayEquals(body, Files.readAllBytes(savedFile(item).toPath()));
        assertEquals(1, FileManager.INSTANCE.getPlayDownload().size());
    }

    @Test
    public void cancelInTheQueueRemovesTheRowAndTheFile() throws Exception {
        SongItem item = download("http://127.0.0.1:" + server.getAddress().getPort() + "/song");
        host.idleUntil(() -> item.getDownloadStatus() == SongItem.DownloadStatus.DOWNLOADING);
        // ivClear removes the row at once, before any server or file activity.
        tapSheetRow(R.id.ivClear);
        assertTrue(FileManager.INSTANCE.getQueueDownload().isEmpty());
        release.countDown();
        // Waits until the cancelled transfer's file is gone.
        host.idleUntil(() -> !savedFile(item).exists());
        // Gives late callbacks time to arrive, so the checks below would see any status change
        // they made.
        Thread.sleep(200);
        host.idle();
        // Still DOWNLOADING: no pause, completion or error callback touched the item after the
        // cancel.
        assertEquals(SongItem.DownloadStatus.DOWNLOADING, item.getDownloadStatus());
        assertTrue(FileManager.INSTANCE.getPlayDownload().isEmpty());
    }

    @Test
    public void anUnreadableUrlEndsStoppedWithTheErrorAndNoEntry() throws Exception {
        // A file URI to a missing path, so the request fails and onError runs.
        SongItem item = download(new File("/nowhere/blue.mp3").toURI().toString());
        host.idleUntil(() -> item.getDownloadStatus() == SongItem.DownloadStatus.STOP);
        // The error dialog comes from DialogUtils.showError in onError.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(FileManager.INSTANCE.getPlayDownload().isEmpty());
        assertFalse(savedFile(item).exists());
    }
}
