/*
 * Stand-in for PRDownloader (com.downloader), which no registry serves: a small working downloader.
 * It copies any URL that Java opens (file:, http:) into dirPath/fileName on a worker thread, with
 * progress, pause, resume and cancel by id; the listeners are called on the main thread.
 */
package com.downloader;

public class DownloadRequestBuilder {
    private final String url;
    private final String dirPath;
    private final String fileName;

    DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest build() {
        return new DownloadRequest(url, dirPath, fileName);
    }
}
