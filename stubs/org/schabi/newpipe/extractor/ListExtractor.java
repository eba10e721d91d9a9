/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry serves.
 * The video service is not reachable here: this searches a catalogue file named by the system
 * property newpipe.catalog, one song a line: title<TAB>seconds<TAB>audio URL<TAB>video URL<TAB>thumbnail URL.
 */
package org.schabi.newpipe.extractor;

import java.util.List;

public abstract class ListExtractor<R extends InfoItem> {
    public abstract InfoItemsPage<R> getInitialPage() throws java.io.IOException;

    public abstract InfoItemsPage<R> getPage(Page page) throws java.io.IOException;

    public static class InfoItemsPage<T extends InfoItem> {
        private final List<T> items;
        private final Page nextPage;

        public InfoItemsPage(List<T> items, Page nextPage) {
            this.items = items;
            this.nextPage = nextPage;
        }

        public List<T> getItems() {
            return items;
        }

        public Page getNextPage() {
            return nextPage;
        }
    }
}
