/*
 * Stand-in for PRDownloader (com.downloader), which no registry serves: a small working downloader.
 * It copies any URL that Java opens (file:, http:) into dirPath/fileName on a worker thread, with
 * progress, pause, resume and cancel by id; the listeners are called on the main thread.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private enum Status { RUNNING, PAUSED, CANCELLED, DONE }

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final File file;
    private OnPauseListener onPauseListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    private Status status;
    private Thread worker;
    private long downloadedBytes;
    private int downloadId;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.file = new File(dirPath, fileName);
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        // Ids count up from 1 across all requests, so starting the same URL, folder and file name
        // twice gives two different ids, whereas PRDownloader derives the id from those three
        // values.
        downloadId = NEXT_ID.getAndIncrement();
        PRDownloader.REQUESTS.put(downloadId, this);
        synchronized (this) {
            status = Status.RUNNING;
            startWorker();
        }
        return downloadId;
    }

    synchronized void pause() {
        if (status == Status.RUNNING) {
            status = Status.PAUSED;
        }
    }

    synchronized void resume() {
        if (status == Status.PAUSED) {
            status = Status.RUNNING;
            if (worker == null) {
                startWorker();
            }
        }
    }

    synchronized void cancel() {
        status = Status.CANCELLED;
        if (worker == null) {
            file.delete();
        }
    }

    private void startWorker() {
        worker = new Thread(this::transfer, "PRDownloader-" + downloadId);
        worker.start();
    }

    /** Copies from downloadedBytes on, until done, paused, cancelled or failed. */
    private void transfer() {
        Status end;
        IOException error = null;
        try {
            end = copy();
        } catch (IOException e) {
            error = e;
            synchronized (this) {
                worker = null;
                if (status == Status.RUNNING) {
                    status = Status.DONE;
                }
                end = status;
            }
        }
        IOException failure = error;
        if (end == Status.CANCELLED) {
            file.delete();
        } else if (end == Status.PAUSED) {
            deliver(() -> {
                if (onPauseListener != null) {
                    onPauseListener.onPause();
                }
            });
        } else if (end == Status.DONE) {
            PRDownloader.REQUESTS.remove(downloadId);
            deliver(() -> {
                if (failure != null) {
                    onDownloadListener.onError(new Error(failure));
                } else {
                    onDownloadListener.onDownloadComplete();
                }
            });
        }
    }

    /** The status the copy stopped at; the worker is let go in the same step. */
    private Status copy() throws IOException {
        URLConnection connection = new URL(url).openConnection();
        long total = connection.getContentLengthLong();
        file.getParentFile().mkdirs();
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(file, downloadedBytes > 0)) {
            // Resumes by reading the stream again from its first byte and discarding what was
            // already written, whereas PRDownloader asks the server for the rest with an HTTP
            // Range header; a source that cannot skip that far ends the download with an error.
            for (long skipped = 0; skipped < downloadedBytes; ) {
                long n = in.skip(downloadedBytes - skipped);
                if (n <= 0) {
                    throw new IOException("Cannot resume " + url + " at byte " + downloadedBytes);
                }
                skipped += n;
            }
            byte[] buffer = new byte[8192];
            while (true) {
                int n = in.read(buffer);
                synchronized (this) {
                    if (n < 0 && status == Status.RUNNING) {
                        status = Status.DONE;
                    }
                    if (status != Status.RUNNING) {
                        worker = null;
                        return status;
                    }
                }
                out.write(buffer, 0, n);
                downloadedBytes += n;
                Progress progress = new Progress(downloadedBytes, total);
                deliver(() -> {
                    if (onProgressListener != null) {
                        onProgressListener.onProgress(progress);
                    }
                });
            }
        }
    }

    /** Runs on the main thread, unless the download is cancelled by then. */
    private void deliver(Runnable callback) {
        mainHandler.post(() -> {
            synchronized (this) {
                if (status == Status.CANCELLED) {
                    return;
                }
            }
            callback.run();
        });
    }
}
