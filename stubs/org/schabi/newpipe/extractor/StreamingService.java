/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry serves.
 * The video service is not reachable here: this searches a catalogue file named by the system
 * property newpipe.catalog, one song a line: title<TAB>seconds<TAB>audio URL<TAB>video URL<TAB>thumbnail URL.
 */
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.search.SearchExtractor;
import org.schabi.newpipe.extractor.suggestion.SuggestionExtractor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StreamingService {
    public SearchExtractor getSearchExtractor(String query) {
        return new SearchExtractor(this, query);
    }

    public SuggestionExtractor getSuggestionExtractor() {
        return new SuggestionExtractor(this);
    }

    /** The catalogue's lines split at tabs into five fields; no catalogue, no lines. */
    public List<String[]> catalogue() throws IOException {
        List<String[]> songs = new ArrayList<>();
        String path = System.getProperty("newpipe.catalog");
        if (path == null) {
            return songs;
        }
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                songs.add(Arrays.copyOf(line.split("\t", -1), 5));
            }
        }
        return songs;
    }
}
