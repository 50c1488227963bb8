/*
 * Shows one web page in a ProgressWebView under a title, both taken from the launching intent.
 * Before loading the URL, the activity hands the view itself and a page-state listener. Of the
 * listener's callbacks, only onCloseRequested acts: it finishes the activity. Back moves through
 * the page history first and leaves the screen only when there is no earlier page.
 */
package com.fenterex.lib.views.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.fenterex.ResourceHelper;
import com.fenterex.lib.views.weidgets.ProgressWebView;

/** A titled web page: the extras key_title and key_url (IntentNavigator.openWebView). */
public class WebViewActivity extends Activity {
    private ProgressWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "layout", "ls_activity_webview"));
        TextView titleView = findViewById(ResourceHelper.getIdentifier(this, "id", "ls_web_title"));
        titleView.setText(getIntent().getStringExtra("key_title"));
        webView = findViewById(ResourceHelper.getIdentifier(this, "id", "ls_web_view"));
        // closecurrnetwindow type 1 finishes the activity through closeWindow.
        webView.setActivity(this);
        webView.setPageStateListener(new ProgressWebView.PageStateListener() {
            @Override
            public void onBlankPage() {
            }

            @Override
            public void onCloseRequested() {
                finish();
            }

            @Override
            public void onPageLoaded() {
            }

            @Override
            public void onPayRedirect() {
            }

            @Override
            public void onTitleReceived(String title) {
            }
        });
        // The page is loaded only after the activity and the listener are set, so requests from
        // the first page already reach this screen.
        webView.setWebViewLoadUrl(getIntent().getStringExtra("key_url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the web view when the screen goes away, before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
