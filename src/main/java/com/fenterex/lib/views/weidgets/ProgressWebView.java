package com.fenterex.lib.views.weidgets;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.fenterex.SdkGlobals2;
import com.fenterex.PreferenceHelper;
import com.fenterex.AgreementType;
import com.fenterex.NetworkUtil2;
import com.fenterex.ResourceHelper;
import com.fenterex.ClickTracker;

import org.json.JSONObject;

public class ProgressWebView extends WebView {
    public final String networkErrorUrl = "file:///android_asset/link_net/networkError.html";
    private Activity activity;
    private Context context;
    public Dialog dialog;
    private ProgressBar progressBar;
    public String url;
    private boolean clearHistoryPending = false;
    private String payChannel = "";
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case -1:
                    setOnTouchListener(null);
                    if (!redirecting) {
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
                    setOnTouchListener(null);
                    if (TextUtils.isEmpty(url)) {
                        Toast.makeText(context, "主人，网址是空的，即将为您关闭..", Toast.LENGTH_SHORT).show();
                        closeWindow(dialog);
                        return;
                    }
                    if (NetworkUtil2.isNetworkAvailable(context)) {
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
    private boolean redirecting = false;
    /** The page now shown; links can lead it away from the page that the SDK loaded. */
    private volatile String pageUrl;

    /** True while the page shown is on the host of the page that the SDK loaded: only such pages get the token, the device id and the account update. */
    private boolean onLoadedHost() {
        return pageUrl == null || TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(url).getHost());
    }


    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Drawable drawable = ResourceHelper.getDrawable(context, "ls_update_progressbar");
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(drawable);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(-1, ActivityUtils.dpToPx(context, 3f), 0, ActivityUtils.dpToPx(context, 1f)));
        addView(progressBar);
        setWebViewClient(new ProgressWebClient());
        setWebChromeClient(new ProgressChromeClient());
        setBackgroundColor(0);
        WebSettings settings = getSettings();
        settings.setSupportZoom(false);
        settings.setAllowContentAccess(true);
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
        if (Build.VERSION.SDK_INT >= 16) {
            settings.setAllowFileAccessFromFileURLs(true);
        }
        setFadingEdgeLength(0);
        addJavascriptInterface(new JsBridge(getContext()), "SdkWeb");
    }

    @Override
    public void destroy() {
        stopLoading();
        removeJavascriptInterface("SdkWeb");
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.destroy();
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrolly, int oldScrollx) {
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
        void onTitleReceived(String s); // 页面标题更新
    }

    final class DownloadHandler implements DownloadListener {
        @Override
        public final void onDownloadStart(String str, String str2, String str3, String str4, long j) {
            Uri parse = Uri.parse(str);
            getContext().startActivity(new Intent("android.intent.action.VIEW", parse));
        }
    }

    public final class JsBridge {
        private String version;  //应用版本号
        private String gameName; //应用名称
        private String deviceId; //设备号

        private Context appContext;

        public JsBridge(Context context) {
            this.appContext = context;
        }

        @JavascriptInterface
        public final void closecurrnetwindow(String str) {
            try {
                if (new JSONObject(str).getString("type").equals("1")) {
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
            if (TextUtils.isEmpty(this.gameName)) {
                gameName = DeviceUtil.getGameName(appContext);
            }
            return gameName;
        }


        @JavascriptInterface
        public final String getrefer() {
            return SdkGlobals2.getRefer2(appContext);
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
        public final void paycallback(String str) {
            try {
                JSONObject b = new JSONObject(str);
                int i = b.optInt("code", -1);
                String optString = b.optString("msg", "");
                CoreData.getInstance().getListener().paySuccess(i, optString);
                if (i == 0) {
                    ActionLogImp.logPurchase(getContext(), payChannel);
                }
                handler.sendEmptyMessage(3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public final void showWebDialog(String str) {
            try {
                String string = new JSONObject(str).getString("url");
                handler.sendMessage(handler.obtainMessage(2, string));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public final void updateInfo(String str) {
            if (!onLoadedHost()) {
                return;
            }
            try {
                String str2 = "";
                String str3 = str2;
                String uid = str3;
                String str4 = uid;
                String string = PreferenceHelper.getLoginAccount(appContext);
                JSONObject jSONObject = new JSONObject(str);
                if (!jSONObject.isNull("type")) {
                    str2 = jSONObject.getString("type");
                }
                if (!jSONObject.isNull("pwd")) {
                    str3 = jSONObject.getString("pwd");
                }
                if (!jSONObject.isNull("uid")) {
                    uid = jSONObject.getString("uid");
                    if (!uid.equals("")) {
                        if (!jSONObject.isNull("phone")) {
                            str4 = jSONObject.getString("phone");
                        }
                        AccountSaver.saveAccount(appContext, uid, uid, str3, str4);
                        string = uid;
                    }
                }
                if (!jSONObject.isNull("phone")) {
                    String string2 = jSONObject.getString("phone");
                    str4 = jSONObject.getString("phone");
                    if (!string2.equals("")) {
                        AccountSaver.saveAccount(appContext, uid, string2, str3, str4);
                        string = string2;
                    }
                }
                PreferenceHelper.setLoginPwd(appContext, str3);
                if (!str2.equals("changepwd") && str2.equals("forgetpwd")) {
                    PreferenceHelper.setLoginAccount(appContext, string);
                    SdkGlobals2.paymentEnabled = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final class ProgressWebClient extends WebViewClient {

        @Override
        public final void doUpdateVisitedHistory(WebView webView, String str, boolean z) {
            super.doUpdateVisitedHistory(webView, str, z);
            if (clearHistoryPending) {
                setNeedClearHistory(false);
                clearHistory();
            }
        }

        @Override
        public final void onLoadResource(WebView webView, String str) {
            if (str.startsWith("alipays")) {
                redirecting = true;
                if (pageListener != null) {
                    pageListener.onPayRedirect();
                }
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(str));
                    context.startActivity(intent);
                    return;
                } catch (Exception unused) {
                    Toast.makeText(webView.getContext(), "跳转失败", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            super.onLoadResource(webView, str);
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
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
        public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
            pageUrl = str;
            super.onPageStarted(webView, str, bitmap);
        }

        @Override
        public final void onReceivedError(WebView webView, int i, String str, String str2) {
            super.onReceivedError(webView, i, str, str2);
            if (Build.VERSION.SDK_INT >= 23) {
                return;
            }
            handler.sendEmptyMessageDelayed(-1, 200);
        }

        @Override
        @TargetApi(23)
        public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            if (webResourceRequest.isForMainFrame()) {
                handler.sendEmptyMessageDelayed(-1, 200);
            }
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
            if (str.startsWith("weixin") || str.startsWith("alipays")) {
                payChannel = str.startsWith("weixin") ? "weixin" : str.startsWith("alipays") ? "zhifubao" : "qianbao";
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(str));
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    Toast.makeText(webView.getContext(), "跳转失败", Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(webView, str);
        }
    }

    public final class ProgressChromeClient extends WebChromeClient {
        @Override
        public final void onProgressChanged(WebView webView, int i) {
            if (i == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(i);
            }
            super.onProgressChanged(webView, i);
        }

        @Override
        public final void onReceivedTitle(WebView webView, String str) {
            if (pageListener != null) {
                pageListener.onTitleReceived(str);
            }
            super.onReceivedTitle(webView, str);
        }
    }

    private PageStateListener pageListener;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setNeedClearHistory(boolean z) {
        this.clearHistoryPending = z;

    }

    public void setViewVisibilty(PageStateListener listener) {
        this.pageListener = listener;
    }

    public void setWebViewLoadUrl(String str) {
        loadUrlWithDelay(str, 200, true);
    }

    public final void closeWindow(Dialog dialog2) {
        SdkGlobals2.initDone = false;
        if (dialog2 != null) {
            dialog2.dismiss();
        }
        if (activity != null) {
            activity.finish();
        }
    }

    public final void loadUrlWithDelay(String urlWebView, int delay, boolean loginCallback) {
        url = urlWebView;
        redirecting = false;
        if (loginCallback) {
            addJavascriptInterface(new com.fenterex.JsBridge(this, new com.fenterex.JsBridge.JsBridgeCallback() {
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
