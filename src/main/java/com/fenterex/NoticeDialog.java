/*
 * Shows a full-screen dialog that loads url into a ProgressWebView and keeps
 * SdkGlobals.noticeShowing in step with its visibility. url must be assigned before the first
 * show(), because onCreate reads it once. If url is empty, only the bare layout appears. Page
 * downloads are handed to an ACTION_VIEW intent, and a close request from the page dismisses the
 * dialog. While the window has focus, a background loop repaints the content every 100 ms. A back
 * press schedules closeHandler, which clears the flag and dismisses.
 */
package com.fenterex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;

import com.fenterex.lib.views.weidgets.ProgressWebView;

// 全屏显示网页公告的弹窗
public class NoticeDialog extends Dialog {

    private CharSequence title;
    private Context context;
    View contentView;
    private ProgressWebView webView;
    private Thread invalidateThread;
    public String url;

    public NoticeDialog(Context context) {
        // The theme is resolved at runtime by resource type and name.
        super(context, ResourceHelper.getIdentifier(context, "style", "LSDialog"));
        this.context = context;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the handler clears noticeShowing and dismisses again 100 ms
        // later.
        closeHandler.sendEmptyMessageDelayed(0, 100);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // The zero decor padding and MATCH_PARENT width and height in the window attributes are
        // what make the dialog fill the screen instead of using the theme's size.
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(layoutParams);



        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so its root layout params are replaced by the
        // MATCH_PARENT params passed to setContentView below.
        contentView = inflater.inflate(ResourceHelper.getIdentifier(context, "layout", "ls_notice_tp_dialog"), null);

        // The web view is wired up only for a non-empty url. Otherwise onCreate leaves
        // noticeShowing unchanged.
        if (!TextUtils.isEmpty(url)) {
            webView = contentView.findViewById(ResourceHelper.getIdentifier(context, "id", "ls_notice_webview"));
            DownloadListener downloadListener = new DownloadListener() {

                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    System.out.println("LsTransDialog收到web下载请求，url："+url);
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(intent) ;
                }
            };
            webView.setDownloadListener(downloadListener);
            webView.dialog = this;
            webView.setPageStateListener(new ProgressWebView.PageStateListener() {
                @Override
                public void onBlankPage() {

                }

                @Override
                public void onTitleReceived(String title) {

                }

                @Override
                public void onPayRedirect() {

                }

                @Override
                public void onCloseRequested() {
                    NoticeDialog.this.dismiss();
                }

                @Override
                public void onPageLoaded() {

                }
            });
            if (null != webView) {
                webView.setWebViewLoadUrl(url);
            }
            // The flag is raised once loading has been started.
            SdkGlobals.noticeShowing = true;
        }

        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each focus gain starts a new loop thread. Losing focus interrupts only the most recently
        // started one.
        if (hasFocus) {
            // A repaint thread runs while the window has focus.
            invalidateThread = new Thread(new InvalidateLoop());
            invalidateThread.start();
        } else if (invalidateThread != null) {
            invalidateThread.interrupt();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The value is only stored and the super call is not made, so the window's title does not
        // change.
        this.title = title;
    }

    /**
     * Repaints the content every 100 ms from a background thread while the dialog shows.
     * postInvalidate is the variant that may be called off the UI thread.
     */
    final class InvalidateLoop implements Runnable {

        @Override
        public final void run() {
            // This raises the flag on every focus gain, including when url was empty and onCreate
            // never set it.
            SdkGlobals.noticeShowing = true;
            // The loop also ends by itself once the dialog is no longer showing.
            while (!Thread.currentThread().isInterrupted() && isShowing()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the interrupt status. Restoring it lets
                    // the while check see it and exit after one last postInvalidate.
                    Thread.currentThread().interrupt();
                }
                contentView.postInvalidate();
            }
        }
    }
    /**
     * Bound to the looper of the thread that constructs the dialog. Every message, whatever its
     * content, clears noticeShowing and dismisses.
     */
    Handler closeHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            SdkGlobals.noticeShowing = false;
            // Dismissing here means a back press reaches dismiss even if the default handling left
            // the dialog up.
            dismiss();
        }
    };
}
