/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry serves.
 * The video service is not reachable here: this searches a catalogue file named by the system
 * property newpipe.catalog, one song a line: title<TAB>seconds<TAB>audio URL<TAB>video URL<TAB>thumbnail URL.
 */
package org.schabi.newpipe.extractor.stream;

public class VideoStream {
    private final String url;

    public VideoStream(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
