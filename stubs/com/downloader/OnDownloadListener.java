/*
 * Stand-in for PRDownloader (com.downloader), which no registry serves: a small working downloader.
 * It copies any URL that Java opens (file:, http:) into dirPath/fileName on a worker thread, with
 * progress, pause, resume and cancel by id; the listeners are called on the main thread.
 */
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
