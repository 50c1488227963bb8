/*
 * Shows a full-screen dialog that hosts a ProgressWebView for a notice page, and lets page scripts
 * close it, show it again, change whether it can be cancelled, and toggle the red point on the
 * FloatWindowHolder ball. create() builds the dialog and makes onCreate run, so the layout and web
 * view exist before the caller shows it. onCreate inflates the layout, wires the page listener and
 * the script bridge, then loads the URL. Every dismiss reports to FloatWindowHolder, and each show
 * replays a scale-up animation on the content view.
 */
package com.fenterex;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.fenterex.lib.views.weidgets.ProgressWebView;

public final class NoticeDialog3 extends Dialog {
    private View contentView;
    private String url;
    /**
     * Stays null when the URL is empty, because onCreate only looks it up in that case;
     * onBackPressed checks for this.
     */
    public ProgressWebView webView;

    /**
     * Private so that instances come only from create(), which sets the URL before onCreate reads
     * it.
     */
    private NoticeDialog3(Context context) {
        super(context, ResourceHelper.getIdentifier(context, "style", "LSNoTitleActivityDialog"));
    }

    /**
     * 创建一个弹窗
     */
    @Nullable
    public static NoticeDialog3 create(Context context, String url) {
        // A null context gives a null result rather than an exception, which is why create is
        // marked @Nullable.
        if (context == null) {
            return null;
        }

        final NoticeDialog3 dialog = new NoticeDialog3(context);
        dialog.setCancelable(true);
        dialog.url = url;

        // On Lollipop and later, create() runs onCreate without showing anything, so the content
        // view and web view are built while the dialog stays hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.create();
            Window window = dialog.getWindow();
            if (window == null) {
                return dialog;
            }
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            // On older versions onCreate runs only through show(), so the window is first shrunk
            // to zero size, then shown once and dismissed on the next pass of the view's message
            // queue.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(0, 0);
            }
            dialog.show();
            // contentView is not null here because the show() just above ran onCreate, which
            // inflates it.
            dialog.contentView.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
            if (window == null) {
                return dialog;
            }
            // The full-screen size is set again after the brief zero-size show, so later shows
            // cover the screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }

    @Override
    public void show() {
        super.show();
        AnimatorSet animatorSet = new AnimatorSet();
        // Both axes grow together from 10% through 50% to full size over 700 ms, so the dialog
        // appears to zoom in from its centre each time it is shown, including when a script calls
        // onShow.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(contentView, "scaleX", 0.1f, 0.5f, 1f).setDuration(700),
                ObjectAnimator.ofFloat(contentView, "scaleY", 0.1f, 0.5f, 1f).setDuration(700));
        animatorSet.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after every dismiss, including the one create() posts on older versions and those
        // that page scripts request.
        FloatWindowHolder.getInstance().afterNoticeDialogDismissed();
    }

    @Override
    public void onBackPressed() {
        // Back walks the web history first and closes the dialog only when there is none.
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout is inflated with no parent, so it takes its size only from the window, which
        // create() sets to match the parent.
        contentView = inflater.inflate(ResourceHelper.getIdentifier(getContext(), "layout", "ls_notice_tp_dialog"), null, false);

        setCanceledOnTouchOutside(false);

        // 在对话框中加载页面
        if (!TextUtils.isEmpty(url)) {
            // The web view is looked up only when there is a URL to load.
            webView = contentView.findViewById(ResourceHelper.getIdentifier(getContext(), "id", "ls_notice_webview"));
            WebSettings settings = webView.getSettings();
            // 默认缓存策略
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);

            webView.setPageStateListener(new ProgressWebView.PageStateListener() {
                @Override
                public void onPageLoaded() {
                }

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
                    dismiss();
                }
            });

            // The bridge is registered before the URL loads so that scripts on that page can reach
            // it.
            if (webView != null) {
                // H5 JS对话框
                webView.addJavascriptInterface(new JsBridge(webView, new JsBridge.JsBridgeCallback() {
                    @Override
                    public void onClose() {
                        dismiss();
                    }

                    @Override
                    public void onShow() {
                        show();
                    }

                    @Override
                    public void onCancelableChanged(int cancelable) {
                        // A value of 1 makes the dialog non-cancellable; any other value, such as
                        // 0, makes it cancellable again.
                        setCancelable(cancelable != 1);
                    }
                }) {
                    @JavascriptInterface
                    public void redPointImageIsIcon(int isicon) {
                        // Only 1 shows the red point and only 0 hides it; any other value leaves
                        // it unchanged, and nothing happens when the holder has no ball.
                        if (isicon == 1) {
                            FloatWindowHolder instance = FloatWindowHolder.getInstance();
                            if (instance.redPointBall != null) {
                                instance.redPointBall.setRedPointVisibility(View.VISIBLE);
                            }

                        } else if (isicon == 0) {
                            FloatWindowHolder instance = FloatWindowHolder.getInstance();
                            if (instance.redPointBall != null) {
                                instance.redPointBall.setRedPointVisibility(View.GONE);
                            }

                        }
                    }
                }, "mengyou");
                // 延迟加载
                webView.loadUrlWithDelay(url, 50, false);
            }
        }

        // Cancelling is switched back on here, so a script can only turn it off after the dialog
        // is built.
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }
}
