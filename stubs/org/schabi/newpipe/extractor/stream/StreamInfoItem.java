/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry serves.
 * The video service is not reachable here: this searches a catalogue file named by the system
 * property newpipe.catalog, one song a line: title<TAB>seconds<TAB>audio URL<TAB>video URL<TAB>thumbnail URL.
 */
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.InfoItem;

public class StreamInfoItem extends InfoItem {
    private final long duration;

    public StreamInfoItem(String name, String url, String thumbnailUrl, long duration) {
        super(name, url, thumbnailUrl);
        this.duration = duration;
    }

    /** In seconds. */
    public long getDuration() {
        return duration;
    }
}
