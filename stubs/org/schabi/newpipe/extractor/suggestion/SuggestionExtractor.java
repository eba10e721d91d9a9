/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry serves.
 * The video service is not reachable here: this searches a catalogue file named by the system
 * property newpipe.catalog, one song a line: title<TAB>seconds<TAB>audio URL<TAB>video URL<TAB>thumbnail URL.
 */
package org.schabi.newpipe.extractor.suggestion;

import org.schabi.newpipe.extractor.StreamingService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SuggestionExtractor {
    private final StreamingService service;

    public SuggestionExtractor(StreamingService service) {
        this.service = service;
    }

    /** The catalogue titles that contain the query, whatever their case. */
    public List<String> suggestionList(String query) throws IOException {
        List<String> titles = new ArrayList<>();
        for (String[] song : service.catalogue()) {
            if (song[0].toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                titles.add(song[0]);
            }
        }
        return titles;
    }
}
