/*
 * Displays SDK web pages with a thin progress bar that stays pinned to the top of the view, and
 * lets page scripts call back into the app through the "SdkWeb" bridge object. Loading starts in
 * loadUrlWithDelay, which stores the url and schedules message 0 on a main-thread handler. That
 * message loads the url, or shows a local error page when the device is offline. Load failures and
 * bridge calls also post messages to the same handler, so view work, closing and dialogs run on
 * the UI thread. Page events are reported to the host through PageStateListener.
 */
package com.fenterex.lib.views.weidgets;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.ad.dmp.ActionLogImp;
import com.fenterex.lib.core.GameCore;
import com.fenterex.AccountSaver;
import com.fenterex.DeviceUtil;
import com.fenterex.ActivityUtils;
import com.fenterex.SdkGlobals;
import com.fenterex.PreferenceHelper;
import com.fenterex.AgreementType;
import com.fenterex.JsBridge;
import com.fenterex.NetworkUtil;
import com.fenterex.ResourceHelper;
import com.fenterex.ClickTracker;

import org.json.JSONObject;

public class ProgressWebView extends WebView {
    /**
     * Local asset page shown when the device is offline or a main-frame load fails; the url field
     * is left as it was, so a retry reloads the real page.
     */
    public final String networkErrorUrl = "file:///android_asset/link_net/networkError.html";
    private Activity activity;
    private Context context;
    public Dialog dialog;
    private ProgressBar progressBar;
    public String url;
    /**
     * Set through setNeedClearHistory and used up by the next doUpdateVisitedHistory, so it clears
     * history only once.
     */
    private boolean clearHistoryPending = false;
    /**
     * Set when a payment link hands off to an external app, and read by paycallback when it logs a
     * purchase. It stays empty until such a link is seen.
     */
    private String payChannel = "";
    /**
     * Dispatch point for all view work: -1 shows the error page, 0 loads url, 2 opens a dialog for
     * the url in obj, 3 asks the listener to close, and 4 closes the dialog and activity. Bridge
     * methods post here because page scripts call them off the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // Posted 200 ms after a main-frame load error. It is skipped while redirecting is
                // set, so a failed payment handoff does not replace the page with the error page.
                case -1:
                    setOnTouchListener(null);
                    if (!redirecting) {
                        // Tap-to-retry: each ACTION_DOWN schedules message 0 after 200 ms, and
                        // returning onTouchEvent keeps normal scrolling and clicks working.
                        setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public final boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    handler.sendEmptyMessageDelayed(0, 200);
                                }
                                return onTouchEvent(event);
                            }
                        });
                        loadUrl(networkErrorUrl);
                        break;
                    }
                    break;
                case 0:
                    // Removes the retry listener first, so taps on a page that loads correctly no
                    // longer trigger reloads.
                    setOnTouchListener(null);
                    // An empty url cannot be loaded, so the user is told and the window is closed
                    // instead.
                    if (TextUtils.isEmpty(url)) {
                        Toast.makeText(context, "主人，网址是空的，即将为您关闭..", Toast.LENGTH_SHORT).show();
                        closeWindow(dialog);
                        return;
                    }
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        loadUrl(url);
                        return;
                    } else {
                        setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public final boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    handler.sendEmptyMessageDelayed(0, 200);
                                }
                                return onTouchEvent(event);
                            }
                        });
                        loadUrl(networkErrorUrl);
                    }
                    return;
                case 2:
                    ClickTracker.openWebDialog(context, (String) message.obj);
                    return;
                case 3:
                    // With no listener, this case falls through to the break and does nothing.
                    if (pageListener != null) {
                        pageListener.onCloseRequested();
                        return;
                    }
                    break;
                case 4:
                    closeWindow(dialog);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Set when an alipays resource is requested and cleared by loadUrlWithDelay; while it is set,
     * load errors keep the current page.
     */
    private boolean redirecting = false;
    /** The page now shown; links can lead it away from the page that the SDK loaded. */
    private volatile String pageUrl;

    /** True while the page shown is on the host of the page that the SDK loaded: only such pages get the token, the device id and the account update. */
    private boolean onLoadedHost() {
        // Returns true before the first onPageStarted, because pageUrl is still null. Only hosts
        // are compared, so another path on the same host counts as the loaded host.
        return pageUrl == null || TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(url).getHost());
    }


    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The bar is 3 dp high and placed at x 0, y 1 dp. It uses AbsoluteLayout params because
        // WebView positions its children absolutely, and onScrollChanged moves it.
        Drawable drawable = ResourceHelper.getDrawable(context, "ls_update_progressbar");
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(drawable);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, ActivityUtils.dpToPx(context, 3f), 0, ActivityUtils.dpToPx(context, 1f)));
        addView(progressBar);
        setWebViewClient(new ProgressWebClient());
        setWebChromeClient(new ProgressChromeClient());
        setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = getSettings();
        settings.setSupportZoom(false);
        settings.setAllowContentAccess(true);
        // With no cache, every load goes to the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheMaxSize(16777216);
        settings.setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAppCacheEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setDownloadListener(new DownloadHandler());
        // The file-URL access setting exists only from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(true);
        }
        setFadingEdgeLength(0);
        // Page scripts reach the bridge as window.SdkWeb; destroy removes it again.
        addJavascriptInterface(new SdkWebBridge(getContext()), "SdkWeb");
    }

    @Override
    public void destroy() {
        // Removes the bridge and every pending handler message before destroying the view, so
        // delayed loads or close requests cannot run against a destroyed view.
        stopLoading();
        removeJavascriptInterface("SdkWeb");
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.destroy();
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrolly, int oldScrollx) {
        // Moving the bar's x and y with the scroll offset keeps it at the top of the visible area
        // instead of letting it scroll away with the content.
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        layoutParams.x = scrollX;
        layoutParams.y = scrollY;
        progressBar.setLayoutParams(layoutParams);
        super.onScrollChanged(scrollX, scrollY, oldScrolly, oldScrollx);
    }

    public interface PageStateListener {
        void onBlankPage();              // 无法后退或协议页加载完成
        void onCloseRequested();         // SDK 请求关闭窗口
        void onPageLoaded();             // 正常业务页加载完成
        void onPayRedirect();            // 跳转支付应用
        void onTitleReceived(String title); // 页面标题更新
    }

    final class DownloadHandler implements DownloadListener {
        @Override
        public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not saved by the view; the link is handed to any app that handles a
            // VIEW intent.
            getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        }
    }

    /**
     * Page scripts call these methods by name. Version, name and device id are looked up once and
     * then cached for the life of the bridge.
     */
    public final class SdkWebBridge {
        private String version;  //应用版本号
        private String gameName; //应用名称
        private String deviceId; //设备号

        private Context appContext;

        public SdkWebBridge(Context context) {
            this.appContext = context;
        }

        @JavascriptInterface
        public final void closecurrnetwindow(String json) {
            try {
                if (new JSONObject(json).getString("type").equals("1")) {
                    handler.sendEmptyMessage(4);
                } else {
                    handler.sendEmptyMessage(3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @JavascriptInterface
        public final String getdev() {
            // Pages from another host get an empty string instead of the device id.
            if (!onLoadedHost()) {
                return "";
            }
            if (TextUtils.isEmpty(this.deviceId)) {
                deviceId = DeviceUtil.getDeviceId(appContext);
            }
            return deviceId;
        }

        @JavascriptInterface
        public final String getgamename() {
            // Unlike the device id and the token, the name and version are returned to pages from
            // any host.
            if (TextUtils.isEmpty(this.gameName)) {
                gameName = DeviceUtil.getGameName(appContext);
            }
            return gameName;
        }


        @JavascriptInterface
        public final String getrefer() {
            return SdkGlobals.getRefer(appContext);
        }

        @JavascriptInterface
        public final String gettoken() {
            if (!onLoadedHost()) {
                return "";
            }
            return GameCore.getToken(appContext);
        }

        @JavascriptInterface
        public final String getversion() {
            if (TextUtils.isEmpty(this.version)) {
                version = DeviceUtil.getVersion(appContext);
            }
            return version;
        }

        @JavascriptInterface
        public final void paycallback(String json) {
            // A missing code defaults to -1. The host listener is told the result, a code of 0
            // also logs a purchase under the last payment channel, and a close request (message 3)
            // follows.
            try {
                JSONObject result = new JSONObject(json);
                int code = result.optInt("code", -1);
                String msg = result.optString("msg", "");
                CoreData.getInstance().getListener().paySuccess(code, msg);
                if (code == 0) {
                    ActionLogImp.logPurchase(getContext(), payChannel);
                }
                handler.sendEmptyMessage(3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public final void showWebDialog(String json) {
            try {
                // The url is passed to the handler as obj, so the dialog opens on the UI thread.
                String dialogUrl = new JSONObject(json).getString("url");
                handler.sendMessage(handler.obtainMessage(2, dialogUrl));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public final void updateInfo(String json) {
            // Account data is accepted only from the loaded host.
            if (!onLoadedHost()) {
                return;
            }
            try {
                // Worked case {"uid":"u1","phone":"138"}: the first block saves (u1, u1, pwd, 138)
                // and the second saves (u1, 138, pwd, 138), so the phone number becomes the
                // account. With uid only, account stays u1.
                String type = "";
                String pwd = "";
                String uid = "";
                String phone = "";
                String account = PreferenceHelper.getLoginAccount(appContext);
                JSONObject info = new JSONObject(json);
                if (!info.isNull("type")) {
                    type = info.getString("type");
                }
                if (!info.isNull("pwd")) {
                    pwd = info.getString("pwd");
                }
                if (!info.isNull("uid")) {
                    uid = info.getString("uid");
                    if (!uid.equals("")) {
                        if (!info.isNull("phone")) {
                            phone = info.getString("phone");
                        }
                        AccountSaver.saveAccount(appContext, uid, uid, pwd, phone);
                        account = uid;
                    }
                }
                if (!info.isNull("phone")) {
                    phone = info.getString("phone");
                    if (!phone.equals("")) {
                        AccountSaver.saveAccount(appContext, uid, phone, pwd, phone);
                        account = phone;
                    }
                }
                // The password is stored on every call, as an empty string when the JSON has no
                // pwd.
                PreferenceHelper.setLoginPwd(appContext, pwd);
                // Only a type of "forgetpwd" passes this test; only then are the login account and
                // the global reset flag updated.
                if (!type.equals("changepwd") && type.equals("forgetpwd")) {
                    PreferenceHelper.setLoginAccount(appContext, account);
                    SdkGlobals.passwordReset = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final class ProgressWebClient extends WebViewClient {

        @Override
        public final void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
            super.doUpdateVisitedHistory(webView, url, isReload);
            // The flag is reset before clearHistory, so later navigations keep their history; this
            // call leaves the back list without the earlier pages.
            if (clearHistoryPending) {
                setNeedClearHistory(false);
                clearHistory();
            }
        }

        @Override
        public final void onLoadResource(WebView webView, String url) {
            // An alipays resource marks the view as redirecting, so the error page is suppressed.
            // It then notifies the listener and opens the link in an external app; the return
            // skips the default handling.
            if (url.startsWith("alipays")) {
                redirecting = true;
                if (pageListener != null) {
                    pageListener.onPayRedirect();
                }
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                    return;
                } catch (Exception e) {
                    Toast.makeText(webView.getContext(), "跳转失败", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            super.onLoadResource(webView, url);
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            // Without back history the listener hears onBlankPage. With history, login, agreement,
            // privacy and third-party pages also report onBlankPage, and any other page reports
            // onPageLoaded.
            if (!canGoBack()) {
                if (pageListener != null) {
                    pageListener.onBlankPage();
                }
            } else {
                try {
                    if (null != pageListener && !url.contains(AgreementType.loginRedirectUrl) && !url.contains(AgreementType.USER_AGREEMENT) && !url.contains(AgreementType.PRIVACY_POLICY) && !url.contains(AgreementType.thirdPartyUrl)) {
                        pageListener.onPageLoaded();
                    } else {
                        if (null != pageListener) {
                            pageListener.onBlankPage();
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            super.onPageFinished(webView, url);
        }

        @Override
        public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // Records the new page before its scripts run, so onLoadedHost judges bridge calls
            // against the page actually shown.
            pageUrl = url;
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            // From API 23 the request-based overload below also runs, so this one returns there to
            // avoid posting the error message twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            handler.sendEmptyMessageDelayed(-1, 200);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public final void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
            // Only main-frame failures show the error page; failed images or scripts leave the
            // page as it is.
            if (request.isForMainFrame()) {
                handler.sendEmptyMessageDelayed(-1, 200);
            }
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url.startsWith("weixin") || url.startsWith("alipays")) {
                // Worked case: a url starting with "weixin" sets "weixin", and one starting with
                // "alipays" sets "zhifubao".
                payChannel = url.startsWith("weixin") ? "weixin" : url.startsWith("alipays") ? "zhifubao" : "qianbao";
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                    // Returns true even when the launch fails, so the view never tries to load the
                    // payment scheme itself.
                    return true;
                } catch (Exception e) {
                    Toast.makeText(webView.getContext(), "跳转失败", Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    public final class ProgressChromeClient extends WebChromeClient {
        @Override
        public final void onProgressChanged(WebView webView, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows it again and sets it, against the
            // ProgressBar default maximum of 100.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public final void onReceivedTitle(WebView webView, String title) {
            if (pageListener != null) {
                pageListener.onTitleReceived(title);
            }
            super.onReceivedTitle(webView, title);
        }
    }

    private PageStateListener pageListener;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setNeedClearHistory(boolean needClear) {
        // Takes effect at the next history update, not right away.
        this.clearHistoryPending = needClear;

    }

    public void setPageStateListener(PageStateListener listener) {
        this.pageListener = listener;
    }

    public void setWebViewLoadUrl(String webUrl) {
        // Public entry point: loads after 200 ms and registers the login bridge.
        loadUrlWithDelay(webUrl, 200, true);
    }

    public final void closeWindow(Dialog dialogToClose) {
        // Clears the global notice flag, then closes whichever of the dialog and the activity is
        // present.
        SdkGlobals.noticeShowing = false;
        if (dialogToClose != null) {
            dialogToClose.dismiss();
        }
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The delay is in milliseconds. Calling again before it ends posts a second message 0, and
     * because each message reads url when it runs, both load the newest url.
     */
    public final void loadUrlWithDelay(String newUrl, int delay, boolean loginCallback) {
        url = newUrl;
        redirecting = false;
        if (loginCallback) {
            // The JsBridge is exposed as "mengyou", and its onClose is sent to the listener.
            // Registering again under the same name replaces the earlier object, and it becomes
            // visible with the page load that follows.
            addJavascriptInterface(new JsBridge(this, new JsBridge.JsBridgeCallback() {
                @Override
                public void onClose() {
                    if (pageListener != null) pageListener.onCloseRequested();
                }

                @Override
                public void onShow() {
                }

                @Override
                public void onCancelableChanged(int unused) {
                }
            }), "mengyou");
        }
        handler.sendEmptyMessageDelayed(0, delay);
    }
}
