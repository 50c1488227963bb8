/*
 * Drives the SDK's web features under Robolectric. Before each test a plain Activity is set up and
 * handed to CoreData.refreshSDKActivity. Each test then opens a dialog or WebViewActivity and acts
 * through the paths a user or page would take: tapping ClickableSpans, clicking views found by id
 * name, or calling the JavaScript interfaces the shadow WebView recorded under "SdkWeb" and
 * "mengyou". Loaded URLs are read after advancing the main looper's clock. Some tests restore the
 * statics they change, namely AgreementType's pages, the CoreData listener and
 * SdkGlobals.passwordReset.
 */
package com.alnenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenterex.AccountEntry;
import com.fenterex.ApiConstants;
import com.fenterex.AccountStore;
import com.fenterex.AgreementType;
import com.fenterex.ConstantsHolder;
import com.fenterex.JsBridge;
import com.fenterex.NoticeDialog;
import com.fenterex.NoticeDialog2;
import com.fenterex.PreferenceHelper;
import com.fenterex.PrivacyPolicyDialog;
import com.fenterex.ProtocolDialog;
import com.fenterex.ResourceHelper;
import com.fenterex.SdkGlobals;
import com.fenterex.WindowRouter;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.model.order.LSOrder;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.platform.CorePlatform;
import com.fenterex.lib.views.activitys.WebViewActivity;
import com.fenterex.lib.views.weidgets.ProgressWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** GUIDE jobs 6 (web pay), 11 (notices), 12 (agreement links) and 15 (the SdkWeb bridge). */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    /**
     * Prefix for page URLs given to the config and bridges; tests compare loaded URL strings
     * against it.
     */
    private static final String PAGE = "http://pages.test/";
    private Activity game;

    @Before
    public void startGame() {
        // A fresh activity per test, so dialogs and started intents from one test do not carry
        // into the next.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        CoreData.getInstance().refreshSDKActivity(game);
    }

    /** Taps the link whose text contains the given text in a TextView under root, as a finger would. */
    private static boolean tapLink(View root, String text) {
        // Only Spanned text carries spans; the first ClickableSpan whose covered text contains the
        // given text is clicked with its TextView as the view. The search goes depth first and
        // stops at the first tap.
        if (root instanceof TextView && ((TextView) root).getText() instanceof Spanned) {
            Spanned spanned = (Spanned) ((TextView) root).getText();
            for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().contains(text)) {
                    span.onClick(root);
                    return true;
                }
            }
        }
        // The instanceof check in the loop condition guards the cast, so leaf views skip the loop
        // and return false.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (tapLink(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Advances the clock 300 ms so loads posted with a delay have run; if nothing loaded, the
     * shadow still returns an earlier URL or null.
     */
    private static String loaded(ProgressWebView web) {
        TestSupport.idleFor(300);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static ProgressWebView web(Dialog dialog, String id) {
        return TestSupport.find(dialog.getWindow().getDecorView(), id);
    }

    /**
     * startNext throws unless the last started activity is a WebViewActivity, so openPage fails at
     * once if the navigator started something else.
     */
    private ActivityController<WebViewActivity> openPage(String title, String url) {
        com.fenterex.IntentNavigator.openWebView(game, title, url);
        return TestSupport.startNext(WebViewActivity.class);
    }

    /**
     * The object the code registered under "SdkWeb", cast so tests can call its page-facing
     * methods directly.
     */
    private static ProgressWebView.SdkWebBridge sdkWeb(ProgressWebView web) {
        return (ProgressWebView.SdkWebBridge) shadowOf(web).getJavascriptInterface("SdkWeb");
    }

    private static ProgressWebView web(Activity page) {
        return TestSupport.find(page.getWindow().getDecorView(), "ls_web_view");
    }

    @Test
    public void initConfigTracksNoticesOpensWindowsAndSetsTheAgreementPages() throws Exception {
        // Kept because the init config overwrites these static pages; the finally block restores
        // them for the other tests.
        String privacy = AgreementType.PRIVACY_POLICY;
        String agreement = AgreementType.USER_AGREEMENT;
        // Cleared so the wait for two windows counts only this config's windows.
        WindowRouter.getInstance().windows.clear();
        try {
            // The config carries one notice id, two window URLs and two h5 pages; applyInit
            // returns once both windows exist.
            TestSupport.applyInit(game, new JSONObject().put("config", new JSONObject()
                    .put("notice", new JSONArray().put("notice-1"))
                    .put("window", new JSONArray().put(PAGE + "w0").put(PAGE + "w1"))
                    .put("h5", new JSONObject().put("privacy", PAGE + "privacy").put("server_desc", PAGE + "desc"))),
                    () -> WindowRouter.getInstance().windows.size() == 2);
            assertEquals("the dialogs read the config's pages", PAGE + "privacy", AgreementType.PRIVACY_POLICY);
            assertEquals(PAGE + "desc", AgreementType.USER_AGREEMENT);
        } finally {
            AgreementType.PRIVACY_POLICY = privacy;
            AgreementType.USER_AGREEMENT = agreement;
        }
        // The notice id is stored as true in the link preferences.
        assertTrue(game.getSharedPreferences(ConstantsHolder.keyLinkPrefs, 0).getBoolean("notice-1", false));

        // Index 1 holds the second window, which loads the w1 page.
        NoticeDialog2 window = WindowRouter.getInstance().windows.get(1);
        ProgressWebView web = TestSupport.find(window.contentView, "ls_notice_webview");
        assertEquals(PAGE + "w1", loaded(web));
        assertFalse("a window waits for its page", window.isShowing());
        JsBridge page = (JsBridge) shadowOf(web).getJavascriptInterface("mengyou");
        // show and close go through the main looper, hence the short idle after each.
        page.show();
        TestSupport.idleFor(10);
        assertTrue("the page shows its window", window.isShowing());
        page.close();
        TestSupport.idleFor(10);
        assertFalse(window.isShowing());
    }

    @Test
    public void protocolLinksLoadTheirPagesAndAgreeOrDisagreeTicksTheBox() {
        // View state 4 gives the screen whose layout has the protocol checkbox.
        Intent intent = new Intent(game, LoginRegisterActivity.class).putExtra(LoginRegisterActivity.VIEW_STATE_KEY, 4);
        ActivityController<LoginRegisterActivity> phonePage = Robolectric.buildActivity(LoginRegisterActivity.class, intent).setup();
        View root = phonePage.get().getWindow().getDecorView();
        CheckBox box = TestSupport.find(root, "ls_cb_protocol");
        // Link texts come from the app's resources, so the test follows whatever strings are
        // shipped.
        String agreement = ResourceHelper.getString(game, "ls_service_agreement");
        String privacy = ResourceHelper.getString(game, "ls_privacy_policy");

        assertTrue(tapLink(root, agreement));
        ProtocolDialog dialog = (ProtocolDialog) ShadowDialog.getLatestDialog();
        // The agreement link opens a ProtocolDialog on the user agreement page.
        assertEquals(AgreementType.USER_AGREEMENT, loaded(web(dialog, "ls_webview")));
        // The dialog's own link switches the same web view to the privacy page.
        assertTrue(tapLink(dialog.getWindow().getDecorView(), privacy));
        assertEquals("the dialog's own link", AgreementType.PRIVACY_POLICY, loaded(web(dialog, "ls_webview")));
        TestSupport.find(dialog.getWindow().getDecorView(), "ls_tv_agree").performClick();
        assertTrue(box.isChecked());
        assertFalse(dialog.isShowing());

        // The same dialog instance comes back for the screen's privacy link, this time opened on
        // that page.
        assertTrue(tapLink(root, privacy));
        assertTrue(dialog.isShowing());
        assertEquals(AgreementType.PRIVACY_POLICY, loaded(web(dialog, "ls_webview")));
        TestSupport.find(dialog.getWindow().getDecorView(), "ls_tv_disagree").performClick();
        // Disagree unchecks the box that agree had checked.
        assertFalse(box.isChecked());
        phonePage.destroy();
    }

    @Test
    public void privacyPolicyLinksOpenTheirPages() {
        // With isShowProtocol set, the test expects showIfNeeded to show the dialog; the listener
        // ignores both answers.
        game.getSharedPreferences("ptpt_ad_prefs", 0).edit().putBoolean("isShowProtocol", true).commit();
        PrivacyPolicyDialog.showIfNeeded(game, new PrivacyPolicyDialog.PolicyListener() {
            @Override
            public void onAgree() {
            }

            @Override
            public void onRefuse() {
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        String[] links = {ResourceHelper.getString(game, "ls_service_agreement"), ResourceHelper.getString(game, "ls_privacy_policy")};
        String[] urls = {AgreementType.USER_AGREEMENT, AgreementType.PRIVACY_POLICY};
        // For each link in turn, the started page's title is the link text and its web view loads
        // the matching agreement URL.
        for (int i = 0; i < 2; i++) {
            assertTrue(tapLink(dialog.getWindow().getDecorView(), links[i]));
            ActivityController<WebViewActivity> page = TestSupport.startNext(WebViewActivity.class);
            assertEquals(links[i], ((TextView) TestSupport.find(page.get().getWindow().getDecorView(), "ls_web_title")).getText().toString());
            assertEquals(urls[i], loaded(web(page.get())));
            page.destroy();
        }
        dialog.dismiss();
    }

    @Test
    public void webPayOpensThePayPageAndItsCallbackPays() throws Exception {
        List<String> calls = new ArrayList<>();
        LSListener previous = CoreData.getInstance().getListener();
        // Every call on this proxy is recorded as its method name followed by its arguments, for
        // example paySuccess[0, 支付成功].
        LSListener recorder = (LSListener) Proxy.newProxyInstance(LSListener.class.getClassLoader(), new Class<?>[]{LSListener.class},
                (proxy, method, args) -> calls.add(method.getName() + Arrays.toString(args)));
        // Replaced for the test; the finally block puts the previous listener back.
        CoreData.getInstance().setListener(recorder);
        try {
            TestSupport.startServer();
            LSOrder order = new LSOrder();
            order.setDoid("game-order-1");
            order.setDpid("diamond-60");
            order.setDpname("60钻石");
            order.setDmoney(600);
            new CorePlatform(game, GameData.get(game), recorder).pay(game, order);
            // The pay page starts asynchronously, so the looper runs until an activity appears in
            // the queue.
            TestSupport.waitFor(() -> shadowOf(game.getApplication()).peekNextStartedActivity() != null);
            ActivityController<WebViewActivity> page = TestSupport.startNext(WebViewActivity.class);
            String payPage = page.get().getIntent().getStringExtra("key_url");
            // The page URL ends with dsnKey set to the order's dosn, which the order holds after
            // pay.
            assertTrue(payPage, payPage.endsWith(ApiConstants.dsnKey + "=" + order.getDosn()));
            assertEquals(payPage, loaded(web(page.get())));
            // The page is loaded, yet no listener call has happened before the page answers.
            assertTrue("no page pays by itself", calls.isEmpty());

            // A callback with code 0 becomes exactly one paySuccess call carrying the code and
            // message.
            sdkWeb(web(page.get())).paycallback("{\"code\":0,\"msg\":\"支付成功\"}");
            TestSupport.idleFor(10);
            assertEquals(Arrays.asList("paySuccess[0, 支付成功]"), calls);
            assertTrue("the pay page closes", page.get().isFinishing());
            // Taken before destroy so the test can check afterwards that destroying the page
            // released its web view.
            ProgressWebView web = web(page.get());
            page.destroy();
            assertTrue("its web view is released", shadowOf(web).wasDestroyCalled());
        } finally {
            CoreData.getInstance().setListener(previous);
        }
    }

    @Test
    public void sdkWebBridgeSavesTheNewPasswordClosesAndOpensWebDialogs() throws Exception {
        CoreData.User user = new CoreData.User();
        // The token the bridge must hand back from gettoken while the page stays on its own site.
        user.token = "token-7";
        CoreData.getInstance().setUser(user);
        // View state 1 gives the screen with the forget-password link.
        Intent intent = new Intent(game, LoginRegisterActivity.class).putExtra(LoginRegisterActivity.VIEW_STATE_KEY, 1);
        ActivityController<LoginRegisterActivity> login = Robolectric.buildActivity(LoginRegisterActivity.class, intent).setup();
        TestSupport.find(login.get().getWindow().getDecorView(), "ls_tv_forget_pwd").performClick();
        ActivityController<WebViewActivity> page = TestSupport.startNext(WebViewActivity.class);
        assertEquals(AgreementType.forgetPwd, page.get().getIntent().getStringExtra("key_url"));
        ProgressWebView.SdkWebBridge bridge = sdkWeb(web(page.get()));
        assertEquals("token-7", bridge.gettoken());

        // A forgetpwd update with a phone saves the phone as the account; the test pauses and
        // resumes the login screen before looking for that text.
        bridge.updateInfo("{\"type\":\"forgetpwd\",\"uid\":\"walker\",\"pwd\":\"new-pass\",\"phone\":\"13800000007\"}");
        login.pause().resume();
        View account = TestSupport.findText(login.get().getWindow().getDecorView(), "13800000007");
        assertNotNull("the login screen shows the saved account", account);
        assertEquals("new-pass", PreferenceHelper.getLoginPwd(game));

        // showWebDialog reads the url from its JSON and opens a NoticeDialog on it.
        bridge.showWebDialog("{\"url\":\"" + PAGE + "gift\"}");
        TestSupport.idleFor(10);
        NoticeDialog dialog = (NoticeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(PAGE + "gift", loaded(web(dialog, "ls_notice_webview")));
        // The focus changes end with focus held; after the pause exactly one thread runs the
        // repaint loop, so losing focus stops a loop and regaining focus does not leave two.
        for (boolean focus : new boolean[]{false, true, false, true}) {
            dialog.onWindowFocusChanged(focus);
        }
        Thread.sleep(300);
        assertEquals("one repaint loop while it has focus", 1, Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().endsWith("NoticeDialog$InvalidateLoop"))).count());
        dialog.dismiss();

        ProgressWebView view = web(page.get());
        // Once the page has started loading another site, gettoken returns an empty string and
        // updateInfo leaves the saved password alone.
        view.getWebViewClient().onPageStarted(view, "http://elsewhere.test/", null);
        assertEquals("a link to another site gets no token", "", bridge.gettoken());
        bridge.updateInfo("{\"type\":\"forgetpwd\",\"uid\":\"other\",\"pwd\":\"taken\"}");
        assertEquals("nor changes the saved login", "new-pass", PreferenceHelper.getLoginPwd(game));

        // closecurrnetwindow with type 1 finishes the current page.
        bridge.closecurrnetwindow("{\"type\":\"1\"}");
        TestSupport.idleFor(10);
        assertTrue(page.get().isFinishing());
        page.destroy();
        login.destroy();
    }

    @Test
    public void updateInfoChangesThePasswordAndKeepsTheAccountUnlessForgotten() {
        ActivityController<WebViewActivity> page = openPage("修改密码", AgreementType.forgetPwd);
        ProgressWebView.SdkWebBridge bridge = sdkWeb(web(page.get()));
        // changepwd keeps the saved account, keeper, stores only the new password and leaves
        // passwordReset false.
        PreferenceHelper.setLoginAccount(game, "keeper");
        SdkGlobals.passwordReset = false;
        bridge.updateInfo("{\"type\":\"changepwd\",\"uid\":\"renamed\",\"pwd\":\"changed\"}");
        assertEquals("keeper", PreferenceHelper.getLoginAccount(game));
        assertEquals("changed", PreferenceHelper.getLoginPwd(game));
        assertFalse(SdkGlobals.passwordReset);

        // forgetpwd with no phone, or an empty one, saves the uid as the account and sets
        // passwordReset, which the test clears again.
        bridge.updateInfo("{\"type\":\"forgetpwd\",\"uid\":\"finder\",\"pwd\":\"found\"}");
        assertEquals("without a phone the account is the uid", "finder", PreferenceHelper.getLoginAccount(game));
        bridge.updateInfo("{\"type\":\"forgetpwd\",\"uid\":\"finder\",\"pwd\":\"found\",\"phone\":\"\"}");
        assertEquals("so with an empty one", "finder", PreferenceHelper.getLoginAccount(game));
        assertTrue(SdkGlobals.passwordReset);
        SdkGlobals.passwordReset = false;
        // The newest saved login is the last entry, holding the uid and new password.
        List<AccountEntry> saved = AccountStore.getAccounts();
        assertEquals("the newest saved login", "finder", saved.get(saved.size() - 1).getAccount());
        assertEquals("found", saved.get(saved.size() - 1).getPassword());
        page.destroy();
    }

    @Test
    public void bridgeCancelableStates() {
        Intent intent = new Intent(game, LoginRegisterActivity.class).putExtra(LoginRegisterActivity.VIEW_STATE_KEY, 4);
        ActivityController<LoginRegisterActivity> phonePage = Robolectric.buildActivity(LoginRegisterActivity.class, intent).setup();
        assertTrue(tapLink(phonePage.get().getWindow().getDecorView(), ResourceHelper.getString(game, "ls_service_agreement")));
        Dialog protocol = ShadowDialog.getLatestDialog();
        // Opens window 9 by hand so both kinds of dialog with a mengyou bridge can be checked in
        // one loop.
        WindowRouter.getInstance().open(game, WindowRouter.Action.INIT, 9, PAGE + "w9");
        NoticeDialog2 window = WindowRouter.getInstance().windows.get(9);
        ProgressWebView[] webs = {web(protocol, "ls_webview"), TestSupport.find(window.contentView, "ls_notice_webview")};
        Dialog[] dialogs = {protocol, window};
        for (int i = 0; i < 2; i++) {
            JsBridge bridge = (JsBridge) shadowOf(webs[i]).getJavascriptInterface("mengyou");
            // In each state sequence the dialog is cancelable except in state 1; the sequence goes
            // back to 1 after 0, so both directions of the change are seen.
            for (int state : new int[]{1, 0, 1, 2}) {
                bridge.cancelable(state);
                TestSupport.idleFor(10);
                assertEquals("state " + state, state != 1, shadowOf(dialogs[i]).isCancelable());
            }
        }
        protocol.dismiss();
        phonePage.destroy();
    }
}
