package com.fenterex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenterex.lib.http.Callback;
import com.fenterex.lib.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A pending request: POSTs its form on a background thread and hands the reply's text, or
 * {"code":-1,"msg":...} when it fails (its kind goes to the log), to its Callback on the
 * main thread.
 */
public class RequestTask implements Runnable {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static int nextId;

    final int id;
    final Context context;
    private final String url;
    private final String form;
    private Callback callback;
    private volatile HttpURLConnection connection;
    private volatile boolean cancelled;

    RequestTask(Context context, String url, String form, Callback callback) {
        synchronized (RequestTask.class) {
            this.id = ++nextId;
        }
        this.context = context;
        this.url = url;
        this.form = form;
        this.callback = callback;
    }

    @Override
    public void run() {
        String reply;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes(StandardCharsets.UTF_8));
            out.close();
            // A status other than 2xx throws here too.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            reply = new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Only the kind of failure is logged: its message may hold the URL.
            Logger.i("request failed: " + e.getClass().getSimpleName());
            reply = "{\"code\":-1,\"msg\":\"网络连接异常,请稍后重试!\"}";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        final String text = reply;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RequestRegistry.getInstance().remove(RequestTask.this);
                BindNetwork.hideLoading();
                if (!cancelled && callback != null) {
                    callback.callback(text);
                }
            }
        });
    }

    /** Drops the callback, so a reply that still arrives reaches nobody. */
    public void release() {
        callback = null;
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }
}
