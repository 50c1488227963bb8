package com.fenterex;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.fenterex.lib.views.weidgets.ProgressWebView;

/**
 * The "mengyou" object a dialog's page calls to close it, show it and set whether it can be
 * cancelled. Pages call from the JavaBridge thread; each call is posted to the UI thread, where the
 * dialog is driven.
 */
public class JsBridge {
    protected final JsBridgeCallback callback;
    /** Not webView.post: the web view of a dialog that is created but not shown is not attached. */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public JsBridge(ProgressWebView webView, JsBridgeCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void close() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onClose();
            }
        });
    }

    @JavascriptInterface
    public void show() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onShow();
            }
        });
    }

    /** 1 makes the dialog non-cancelable; the callbacks read any other value as cancelable. */
    @JavascriptInterface
    public void cancelable(final int state) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCancelableChanged(state);
            }
        });
    }

    public interface JsBridgeCallback {
        void onClose();

        void onShow();

        void onCancelableChanged(int state);
    }
}
