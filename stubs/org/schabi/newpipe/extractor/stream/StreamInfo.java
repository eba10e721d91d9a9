/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry serves.
 * The video service is not reachable here: this searches a catalogue file named by the system
 * property newpipe.catalog, one song a line: title<TAB>seconds<TAB>audio URL<TAB>video URL<TAB>thumbnail URL.
 */
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.StreamingService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A result's streams: its line's audio URL, and its video URL where the line has one. */
public class StreamInfo {
    private final List<AudioStream> audioStreams = new ArrayList<>();
    private final List<VideoStream> videoStreams = new ArrayList<>();

    public static StreamInfo getInfo(StreamingService service, String url) throws IOException {
        for (String[] song : service.catalogue()) {
            if (song[2].equals(url)) {
                StreamInfo info = new StreamInfo();
                info.audioStreams.add(new AudioStream(song[2]));
                if (song[3] != null && !song[3].isEmpty()) {
                    info.videoStreams.add(new VideoStream(song[3]));
                }
                return info;
            }
        }
        throw new IOException("No stream at " + url);
    }

    public List<AudioStream> getAudioStreams() {
        return audioStreams;
    }

    public List<VideoStream> getVideoStreams() {
        return videoStreams;
    }
}
