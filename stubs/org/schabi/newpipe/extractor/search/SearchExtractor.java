/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry serves.
 * The video service is not reachable here: this searches a catalogue file named by the system
 * property newpipe.catalog, one song a line: title<TAB>seconds<TAB>audio URL<TAB>video URL<TAB>thumbnail URL.
 */
package org.schabi.newpipe.extractor.search;

import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Titles that contain the query, whatever their case, PAGE_SIZE a page; a page's URL holds its first index. */
public class SearchExtractor extends ListExtractor<InfoItem> {
    static final int PAGE_SIZE = 10;
    private final StreamingService service;
    private final String query;
    private InfoItemsPage<InfoItem> initialPage;

    public SearchExtractor(StreamingService service, String query) {
        this.service = service;
        this.query = query;
    }

    public void fetchPage() throws IOException {
        initialPage = getPage(new Page("0"));
    }

    @Override
    public InfoItemsPage<InfoItem> getInitialPage() {
        return initialPage;
    }

    @Override
    public InfoItemsPage<InfoItem> getPage(Page page) throws IOException {
        String needle = query.toLowerCase(Locale.ROOT);
        List<InfoItem> matches = new ArrayList<>();
        for (String[] song : service.catalogue()) {
            if (song[0].toLowerCase(Locale.ROOT).contains(needle)) {
                matches.add(new StreamInfoItem(song[0], song[2], song[4] == null ? "" : song[4],
                        Long.parseLong(song[1].trim())));
            }
        }
        int from = Math.min(Integer.parseInt(page.getUrl()), matches.size());
        int to = Math.min(from + PAGE_SIZE, matches.size());
        Page next = to < matches.size() ? new Page(String.valueOf(to)) : null;
        return new InfoItemsPage<>(new ArrayList<>(matches.subList(from, to)), next);
    }
}
