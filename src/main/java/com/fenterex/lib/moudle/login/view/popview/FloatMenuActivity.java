/*
 * Runs a side menu that slides in from the start edge and has three tabs, all shown in one web
 * view. onCreate sizes the window, finds the views, registers a page listener and then calls
 * switchTab with the remembered tab. switchTab updates the icons, label colours and target URL,
 * and loadUrl hands that URL to the web view. The back arrow and the system back key step through
 * web history, except that after a pay redirect the arrow returns to the user tab.
 * SdkFlags.isFloatMenuShowing is true while the menu is open and false once it finishes or is
 * destroyed.
 */
package com.fenterex.lib.moudle.login.view.popview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenterex.lib.views.weidgets.ProgressWebView;
import com.fenterex.WindowUtil;
import com.fenterex.ActivityUtils;
import com.fenterex.AgreementType;
import com.fenterex.SdkFlags;
import com.fenterex.UrlConfig;
import com.fenterex.ResourceHelper;

public class FloatMenuActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so it outlives this activity: the next time the menu opens, it starts on the tab
     * chosen last.
     */
    public static int selectedTab = 1;
    TextView titleView;

    private View userLayout;
    private View giftLayout;
    private View moreLayout;
    private ImageView userIcon;
    private ImageView giftIcon;
    private ImageView moreIcon;
    private TextView userLabel;
    private TextView giftLabel;
    private TextView moreLabel;
    /**
     * Per instance, and it starts at TAB_USER on every open. switchTab compares it with
     * selectedTab to decide whether the URL from the intent is kept.
     */
    public int currentTab = 1;

    public static final int TAB_USER = 1;

    public static final int TAB_GIFT = 2;

    public static final int TAB_MORE = 3;
    /**
     * Label colours as hex strings, parsed with Color.parseColor on every tab change.
     */
    private String selectedColor = "#FF5A00";
    private String normalColor = "#939393";
    /**
     * Set when the web view reports a pay redirect. While true, the back arrow leads to the user
     * tab instead of web history.
     */
    boolean backToUserTab = false;

    private ProgressWebView webView;
    View backButton;

    private String url;

    private void selectUserTab() {
        userLabel.setTextColor(Color.parseColor(selectedColor));
        giftLabel.setTextColor(Color.parseColor(normalColor));
        moreLabel.setTextColor(Color.parseColor(normalColor));
    }

    private void selectGiftTab() {
        userLabel.setTextColor(Color.parseColor(normalColor));
        giftLabel.setTextColor(Color.parseColor(selectedColor));
        moreLabel.setTextColor(Color.parseColor(normalColor));
    }

    private void selectMoreTab() {
        userLabel.setTextColor(Color.parseColor(normalColor));
        giftLabel.setTextColor(Color.parseColor(normalColor));
        moreLabel.setTextColor(Color.parseColor(selectedColor));
    }

    /**
     * When tabId equals currentTab, only the label colours are reapplied and the current url is
     * reloaded; otherwise the url, icons and colours all change. Example: on first open with
     * selectedTab 1, currentTab is also 1, so the intent's key_url is loaded as it is. With
     * selectedTab 2, the gift url replaces it.
     */
    private void switchTab(int tabId) {
        if (currentTab == tabId) {
            if (currentTab == TAB_USER) {
                selectUserTab();
            } else if (currentTab == TAB_GIFT) {
                selectGiftTab();
            } else if (currentTab == TAB_MORE) {
                selectMoreTab();
            }
        } else {
            currentTab = tabId;
            // A value other than the three tab constants still changes currentTab but matches no
            // case, so the previous url reloads with the icons unchanged.
            switch (tabId) {
            case TAB_USER:
                selectedTab = TAB_USER;
                url = AgreementType.loginRedirectUrl;
                userIcon.setImageResource(ResourceHelper
                        .getIdentifier(this, "drawable",
                                "ls_icon_float_user_selected"));
                giftIcon.setImageResource(ResourceHelper
                        .getIdentifier(this, "drawable", "ls_icon_float_gift"));
                moreIcon.setImageResource(ResourceHelper
                        .getIdentifier(this, "drawable", "ls_icon_float_more"));
                selectUserTab();
                break;
            case TAB_GIFT:
                selectedTab = TAB_GIFT;
                url = UrlConfig.giftUrl;
                userIcon.setImageResource(ResourceHelper
                        .getIdentifier(this, "drawable", "ls_icon_float_user"));
                giftIcon.setImageResource(ResourceHelper.getIdentifier(this,
                        "drawable", "ls_icon_float_gift_selected"));
                moreIcon.setImageResource(ResourceHelper
                        .getIdentifier(this, "drawable", "ls_icon_float_more"));
                selectGiftTab();
                break;
            case TAB_MORE:
                selectedTab = TAB_MORE;
                url = UrlConfig.moreUrl;
                userIcon.setImageResource(ResourceHelper
                        .getIdentifier(this, "drawable", "ls_icon_float_user"));
                giftIcon.setImageResource(ResourceHelper
                        .getIdentifier(this, "drawable", "ls_icon_float_gift"));
                moreIcon.setImageResource(ResourceHelper.getIdentifier(this,
                        "drawable", "ls_icon_float_more_selected"));
                selectMoreTab();
                break;
            }
        }
        loadUrl(url);
    }

    // 加载网页
    private void loadUrl(String url) {
        // Every load, including a reload of the same tab, goes through here, with
        // setNeedClearHistory(true) set before the URL.
        webView.setNeedClearHistory(true);
        webView.setWebViewLoadUrl(url);
    }

    @Override
    public void finish() {
        super.finish();
        // The flag is cleared and the slide-out animation applied each time the menu closes
        // through finish, including a touch outside the window.
        SdkFlags.isFloatMenuShowing = false;
        overridePendingTransition(ResourceHelper.getIdentifier(this, "anim",
                "ls_left_in"), ResourceHelper.getIdentifier(this, "anim",
                "ls_left_out"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowUtil.configure(getWindow());

        // The window sits on the start edge, 320 dp wide and full height. A
        // touch outside it closes the menu.
        getWindow().setGravity(Gravity.START);
        setFinishOnTouchOutside(true);
        setContentView(ResourceHelper.getIdentifier(this, "layout",
                "ls_activity_float_menu"));
        getWindow().setLayout(ActivityUtils.dpToPx(this, 320.0F), WindowManager.LayoutParams.MATCH_PARENT);
        SdkFlags.isFloatMenuShowing = true;
        backButton = findViewById(ResourceHelper.getIdentifier(this, "id",
                "ls_img_webview_back"));
        webView = (ProgressWebView) findViewById(ResourceHelper
                .getIdentifier(this, "id", "ls_webview_common_my"));
        titleView = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id",
                "ls_text_webview_title"));
        userIcon = (ImageView) findViewById(ResourceHelper.getIdentifier(this, "id",
                "ls_img_float_menu_user"));
        giftIcon = (ImageView) findViewById(ResourceHelper.getIdentifier(this, "id",
                "ls_img_float_menu_gift"));
        moreIcon = (ImageView) findViewById(ResourceHelper.getIdentifier(this, "id",
                "ls_img_float_menu_more"));
        userLabel = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id",
                "ls_text_float_menu_user"));
        giftLabel = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id",
                "ls_text_float_menu_gift"));
        moreLabel = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id",
                "ls_text_float_menu_more"));
        userLayout = findViewById(ResourceHelper.getIdentifier(this, "id",
                "ls_layout_float_menu_user"));
        giftLayout = findViewById(ResourceHelper.getIdentifier(this, "id",
                "ls_layout_float_menu_gift"));
        moreLayout = findViewById(ResourceHelper.getIdentifier(this, "id",
                "ls_layout_float_menu_more"));
        // The user icon starts out selected; switchTab below replaces it when a different tab was
        // remembered.
        userIcon.setImageResource(ResourceHelper.getIdentifier(this, "drawable",
                "ls_icon_float_user_selected"));
        userLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        webView.setPageStateListener(new ProgressWebView.PageStateListener() {

            @Override
            public void onPayRedirect() {
                // Only raises the flag; the next tap on the back arrow acts on it.
                backToUserTab = true;
            }

            @Override
            public void onBlankPage() {
                // A blank page gets no back arrow; onPageLoaded shows it again.
                backButton.setVisibility(View.GONE);
            }

            @Override
            public void onPageLoaded() {
                backButton.setVisibility(View.VISIBLE);

            }

            @Override
            public void onCloseRequested() {

            }

            @Override
            public void onTitleReceived(String title) {
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
        });

        getIntent().getIntExtra("key_view_type", 1);
        // Kept only when switchTab below finds the same tab as currentTab; a different remembered
        // tab overwrites it with that tab's url.
        url = getIntent().getStringExtra("key_url");
        switchTab(selectedTab);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also cleared here, so the flag drops when the activity is destroyed without going
        // through finish.
        SdkFlags.isFloatMenuShowing = false;
    }

    @Override
    public void onBackPressed() {
        // System back walks the web history first and closes the menu only when no history is
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // After a pay redirect, one tap reloads the user tab, hides the arrow and clears the
            // flag, so a later tap uses web history again.
            if (backToUserTab) {
                backToUserTab = false;
                switchTab(TAB_USER);
                backButton.setVisibility(View.GONE);
                return;
            }
            // With no history and no redirect flag, a tap on the arrow does nothing.
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (v == userLayout) {
            switchTab(TAB_USER);
        } else if (v == giftLayout) {
            switchTab(TAB_GIFT);
        } else if (v == moreLayout) {
            switchTab(TAB_MORE);
        }
    }
}
