/*
 * Robolectric tests for the search screen, which reads songs from a tab-separated catalog file
 * named by the newpipe.catalog system property. Each test writes a catalog of one unrelated tune
 * and twelve songs, then opens search from the home card. The tests cover paged results with
 * load-more, suggestions shown once typing pauses, playing a tapped result, and the error shown
 * when a lookup fails. The property is set before the host is built and cleared after each test.
 */
package com.lorsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.AutoCompleteTextView;
import android.widget.ArrayAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.lorsara.model.SongItem;
import com.lorsara.ui.base.MainActivity;
import com.lorsara.ui.search.SongSearchAdapter;
import com.lorsara.utils.FileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private File catalog;
    private AppHost host;
    private MainActivity activity;

    @Before
    public void openSearch() throws Exception {
        // The fields are title, length in seconds, audio URL, video URL and an empty last field.
        // This line has no video URL, and its title does not contain "song".
        StringBuilder lines = new StringBuilder("Other tune\t60\tfile:///other.mp3\t\t\n");
        for (int i = 1; i <= 12; i++) {
            // Song i lasts 60 + i seconds and has matching songI.mp3 and songI.mp4 URLs. For
            // example, Song 01 runs 61 seconds.
            lines.append(String.format("Song %02d\t%d\tfile:///song%d.mp3\tfile:///song%d.mp4\t\n", i, 60 + i, i, i));
        }
        catalog = File.createTempFile("catalog", ".tsv");
        Files.writeString(catalog.toPath(), lines);
        System.setProperty("newpipe.catalog", catalog.getPath());
        host = new AppHost();
        activity = host.activity();
        activity.findViewById(R.id.viewSearch).performClick();
        host.idle();
    }

    @After
    public void close() {
        host.close();
        System.clearProperty("newpipe.catalog");
    }

    /**
     * Types the keyword, presses the search icon and waits until the adapter holds its first page.
     */
    private SongSearchAdapter search(String keyword) throws Exception {
        ((AutoCompleteTextView) activity.findViewById(R.id.etSearch)).setText(keyword);
        activity.findViewById(R.id.ivSearch).performClick();
        SongSearchAdapter adapter = (SongSearchAdapter) ((RecyclerView) activity.findViewById(R.id.rvSongs)).getAdapter();
        host.idleUntil(() -> !adapter.getData().isEmpty());
        return adapter;
    }

    @Test
    public void searchListsMatchesAndLoadMoreAppendsTheNextPageThenEnds() throws Exception {
        SongSearchAdapter adapter = search("song");
        // Twelve songs match "song" regardless of case, but the first page holds only ten. "Other
        // tune" is left out.
        assertEquals(10, adapter.getData().size());
        assertEquals("Song 01", adapter.getData().get(0).getName());
        // 61 seconds is shown as 1:01.
        assertEquals("1:01", adapter.getData().get(0).getDurations());

        adapter.getLoadMoreModule().loadMoreToLoading();
        // The next page brings the remaining two, for twelve in all.
        host.idleUntil(() -> adapter.getData().size() == 12);
        assertEquals("Song 12", adapter.getData().get(11).getName());

        adapter.getLoadMoreModule().loadMoreToLoading();
        // A further load finds no more results: the load-more status turns to End and the list
        // stays at twelve.
        host.idleUntil(() -> adapter.getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End);
        assertEquals(12, adapter.getData().size());
    }

    @Test
    public void typingShowsSuggestionsOnceTypingPauses() throws Exception {
        AutoCompleteTextView field = activity.findViewById(R.id.etSearch);
        for (String typed : new String[]{"S", "So", "Son", "Song", "Song 1"}) {
            field.setText(typed);
            // Each text stays for only 100 ms of main-looper time before the next one is typed.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // The view filters the suggestions that have arrived as the user goes on typing.
        ArrayAdapter<?> suggestions = (ArrayAdapter<?>) field.getAdapter();
        // A one-element array lets the filter callback, a lambda, store the count it reports.
        int[] shown = {0};
        host.idleUntil(() -> {
            // Filtering runs asynchronously and reports its count through the listener. The filter
            // is therefore requested again on each pass until it reports a non-zero count.
            suggestions.getFilter().filter("song", count -> shown[0] = count);
            return shown[0] > 0;
        });
        // Three matches the catalog titles that contain "Song 1": Song 10, Song 11 and Song 12.
        assertEquals(3, shown[0]);
        assertEquals("Song 10", suggestions.getItem(0));
    }

    @Test
    public void tappingAResultLooksItUpAndPlaysTheResultsFromThatRow() throws Exception {
        search("song");
        // Row 1 is Song 02.
        AppHost.tap(activity.findViewById(R.id.rvSongs), 1, R.id.viewContainer);
        // The whole first page of ten results becomes the queue.
        host.idleUntil(() -> host.service.get().player.getMediaItemCount() == 10);
        List<SongItem> queue = FileManager.INSTANCE.getQueuePlay();
        assertEquals(10, queue.size());
        // The tapped row's URLs come from the Song 02 line of the catalog.
        assertEquals("file:///song2.mp3", queue.get(1).getPlayUrl());
        assertEquals("file:///song2.mp4", queue.get(1).getDownloadVideoUrl());
        assertTrue(queue.get(1).isPlaying());
        assertEquals(1, host.service.get().player.getCurrentWindowIndex());
    }

    @Test
    public void aResultWhoseLookupFailsShowsTheError() throws Exception {
        search("song");
        // Emptying the catalog after the results are shown makes the lookup for the tapped row
        // find nothing.
        Files.writeString(catalog.toPath(), "");
        AppHost.tap(activity.findViewById(R.id.rvSongs), 0, R.id.viewContainer);
        host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(activity.getString(R.string.download_error), shadowTitle(error));
        // Nothing is queued when the lookup fails.
        assertEquals(0, host.service.get().player.getMediaItemCount());
    }

    /**
     * Reads the dialog's title from the AppCompat alertTitle view.
     */
    private static String shadowTitle(Dialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }
}
