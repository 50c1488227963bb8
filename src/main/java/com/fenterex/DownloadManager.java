package com.fenterex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP on a background thread into the target path. start() goes on from
 * what an earlier paused or broken run left in the file (a Range request), stop() pauses and
 * restart() downloads again from the first byte. The callbacks run on the main thread.
 */
public class DownloadManager {
    public interface Callback {
        void onSizeChanged(long totalLength, long downloadLength);

        void onProgress(int percent, long downloadSize);

        void onPaused();

        void onFinished(File file);

        void onError(Exception e);
    }

    private final String url;
    private final File target;
    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Runs one at a time, so a run started after a pause reads the file only once the old run has left it.
    private final Object lock = new Object();
    // The running download; stop() clears it and the run then ends at its next read.
    private volatile Thread worker;

    public DownloadManager(Context context, String url, String targetPath, Callback callback) {
        this.url = url;
        this.target = new File(targetPath);
        this.callback = callback;
    }

    public void start() {
        start(false);
    }

    public void stop() {
        worker = null;
    }

    public void restart() {
        stop();
        start(true);
    }

    private void start(final boolean fromScratch) {
        if (worker != null) {
            return;
        }
        worker = new Thread() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (fromScratch) {
                        target.delete();
                    }
                    download(this);
                }
            }
        };
        worker.start();
    }

    private void download(Thread self) {
        HttpURLConnection connection = null;
        try {
            long done = target.length();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // The server sends the whole file: write it from the start.
                done = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            final long total = done + connection.getContentLength();
            final long already = done;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSizeChanged(total, already);
                }
            });
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target, done > 0);
            try {
                byte[] buffer = new byte[8192];
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (worker != self) {
                        paused();
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        final long downloaded = done;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(percent, downloaded);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinished(target);
                }
            });
        } catch (final Exception e) {
            if (worker != self) {
                paused();
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (worker == self) {
                worker = null;
            }
        }
    }

    private void paused() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPaused();
            }
        });
    }
}
