/*
 * Drives the SDK's LoginRegisterActivity pages, picked by VIEW_STATE_KEY, and CorePlatform.login
 * against the local server, checking toasts, dialogs, saved accounts and what reaches the game.
 * setUp swaps the CoreData listener for a dynamic proxy that records each login(code, message)
 * call as "code:message" in logins; tearDown restores that listener and the server flag, resets
 * usesdk and destroys every controller collected by keep. The view, tap, text, type and agree
 * helpers act on the screen field, so a test must set screen before using them.
 */
package com.alnenor.sdk;

import static com.alnenor.sdk.TestSupport.idleFor;
import static com.alnenor.sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnenor.sdk.host.ServerStandIn;
import com.alnenor.sdk.open.QilePlugin;
import com.fenterex.AccountEntry;
import com.fenterex.AccountSaver;
import com.fenterex.AccountStore;
import com.fenterex.ApiConstants;
import com.fenterex.ExitDialog;
import com.fenterex.LoginManager;
import com.fenterex.PreferenceHelper;
import com.fenterex.QADialog;
import com.fenterex.ResourceHelper;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.platform.CorePlatform;
import com.fenterex.lib.views.weidgets.CodeEditView;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** GUIDE jobs 3 and 14: the SDK's own login screens, each ending in login(0, token) to the game. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Login calls seen by the proxy, such as "0:<token>" for success or "205:取消登录" for a cancel.
     */
    private final List<String> logins = new ArrayList<>();
    /**
     * Every activity controller opened through keep; each is destroyed in tearDown.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The listener in place before setUp, so tearDown and tests that need the real path can put it
     * back.
     */
    private LSListener previous;
    private Activity game;
    private LoginRegisterActivity screen;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Turned off for these tests and set back to true in tearDown.
        ServerStandIn.askBind = false;
        game = keep(Robolectric.buildActivity(Activity.class).setup());
        CoreData.getInstance().refreshSDKActivity(game);
        previous = CoreData.getInstance().getListener();
        // The proxy returns true only for a login call whose entry was added and false for every
        // other method, so no other listener method has an effect.
        CoreData.getInstance().setListener((LSListener) Proxy.newProxyInstance(LSListener.class.getClassLoader(),
                new Class<?>[]{LSListener.class}, (proxy, method, args) -> method.getName().equals("login") && logins.add(args[0] + ":" + args[1])));
    }

    @After
    public void tearDown() {
        ServerStandIn.askBind = true;
        GameData.get(app).setUsesdk(0);
        CoreData.getInstance().setListener(previous);
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
    }

    private LoginRegisterActivity open(int state) {
        Intent intent = new Intent(app, LoginRegisterActivity.class).putExtra(LoginRegisterActivity.VIEW_STATE_KEY, state);
        return keep(Robolectric.buildActivity(LoginRegisterActivity.class, intent).setup());
    }

    private <T extends Activity> T keep(ActivityController<T> controller) {
        started.add(controller);
        return controller.get();
    }

    private <V extends View> V view(String idName) {
        return TestSupport.find(screen.getWindow().getDecorView(), idName);
    }

    private void tap(String idName) {
        view(idName).performClick();
    }

    private String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    private void agree() {
        ((CheckBox) view("ls_cb_protocol")).setChecked(true);
    }

    private void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
    }

    private String string(String name) {
        return ResourceHelper.getString(app, name);
    }

    private String token() {
        // Success entries use code 0 and the current user's token, matching the proxy's
        // "code:message" format.
        return "0:" + CoreData.getInstance().getUser().getToken();
    }

    private static String newPhone() {
        // "13" plus nine digits, e.g. a remainder of 234567890 gives "13334567890"; a fresh number
        // each call keeps one test's send countdown from blocking another.
        return "13" + (100000000 + System.nanoTime() % 900000000L);
    }

    /** An account the stand-in knows, registered without a screen (its login is forgotten). */
    private String serverAccount() {
        // The register call reports one login; the test waits for it and empties the list, so
        // later checks see only their own logins.
        String account = "u" + System.nanoTime() % 1000000000L;
        LoginManager.getInstance().register(app, account, "pass123", null);
        waitFor(() -> logins.size() == 1);
        logins.clear();
        return account;
    }

    private void assertQaOpens() {
        tap("ls_iv_qa");
        assertTrue(ShadowDialog.getLatestDialog() instanceof QADialog && ShadowDialog.getLatestDialog().isShowing());
        // The dialog is dismissed so the next getLatestDialog check does not find this one.
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Page 4: the protocol and the phone number are checked before a code is asked for. */
    @Test
    public void phonePageChecksProtocolAndNumber() {
        screen = open(4);
        long sent = TestSupport.requests(ApiConstants.sendSmsRegPath);
        // The number is refused only after the protocol box is checked: before that, both next and
        // fast game answer with the protocol tip.
        type("ls_et_input_phone", "23800000000");
        tap("ls_btn_next");
        assertEquals(string("ls_protocol_view_tips"), ShadowToast.getTextOfLatestToast());
        tap("ls_tv_fast_game");
        assertEquals(string("ls_protocol_view_tips"), ShadowToast.getTextOfLatestToast());
        agree();
        tap("ls_btn_next");
        assertEquals(string("ls_please_enter_correct_phone_number"), ShadowToast.getTextOfLatestToast());
        // A seven-digit number disables next, and no code request was sent at any step.
        type("ls_et_input_phone", "1380000");
        assertFalse(view("ls_btn_next").isEnabled());
        assertEquals(sent, TestSupport.requests(ApiConstants.sendSmsRegPath));

        // Back on the first page reports code 205 to the game and closes the page.
        screen.onBackPressed();
        assertEquals("[205:取消登录]", logins.toString());
        assertTrue(screen.isFinishing());
    }

    /** From the game's start (usesdk=1): page 4 → 6, a wrong code is refused, the right one reaches Unity. */
    @Test
    public void phoneAndCodeLogInFromTheGame() {
        // The real listener is restored so the login result goes to Unity rather than the proxy.
        CoreData.getInstance().setListener(previous);
        GameData.get(app).setUsesdk(1);
        UnityPlayer.messages.clear();
        started.add(TestSupport.startGame());
        waitFor(() -> GameCore.sdkapi instanceof CorePlatform);
        while (shadowOf(app).getNextStartedActivity() != null) ; // pages the start opened
        // login(false) from the plugin opens the login page; the test waits until an activity
        // start is queued.
        QilePlugin.inst().login(false);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        screen = keep(TestSupport.startNext(LoginRegisterActivity.class));
        assertQaOpens();
        String phone = newPhone();
        agree();
        type("ls_et_input_phone", phone);
        tap("ls_btn_next");
        waitFor(() -> view("ls_CodeEditView") != null);
        assertEquals(app.getString(ResourceHelper.getIdentifier(app, "string", "ls_code_send_to_"), phone),
                text("ls_tv_send_phone"));
        assertQaOpens();

        CodeEditView code = view("ls_CodeEditView");
        String right = ServerStandIn.smsCodes.get(phone);
        // The wrong code is chosen to differ from the one the server sent: "2222" if the right
        // code is "1111", otherwise "1111".
        code.getEditText().setText(right.equals("1111") ? "2222" : "1111");
        waitFor(() -> !text("ls_tv_error_tips").isEmpty());
        // A wrong code clears the entry, shows an error and sends nothing to Unity.
        assertEquals("", code.getText());
        assertTrue(UnityPlayer.messages.isEmpty());

        code.getEditText().setText(right);
        waitFor(() -> !UnityPlayer.messages.isEmpty());
        CoreData.User user = CoreData.getInstance().getUser();
        // The right code sends one loginSuccess message carrying the logged-in user's uid and
        // token, then finishes the page.
        assertEquals("[SDKCallback.loginSuccess({\"uid\":\"" + user.uid + "\",\"token\":\"" + user.token + "\"})]",
                UnityPlayer.messages.toString());
        assertTrue(screen.isFinishing());
    }

    /** The same number can't ask again while its countdown runs; the label counts down to "resend". */
    @Test
    public void resendWaitsForTheCountdown() {
        screen = open(4);
        String phone = newPhone();
        agree();
        type("ls_et_input_phone", phone);
        tap("ls_btn_next");
        waitFor(() -> view("ls_CodeEditView") != null);
        TextView retry = view("ls_tv_input_phone_code_retry");
        // The label starts at 60 s; after 10 s of looper time it reads "50s" and stays disabled.
        assertEquals("60s", retry.getText().toString());
        idleFor(10000);
        assertEquals("50s", retry.getText().toString());
        assertFalse(retry.isEnabled());

        tap("ls_iv_back");
        idleFor(500);
        long sent = TestSupport.requests(ApiConstants.sendSmsRegPath);
        // Back on the phone page, the same number within its countdown gets the wait toast and no
        // request.
        tap("ls_btn_next");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您需要等待"));
        assertEquals(sent, TestSupport.requests(ApiConstants.sendSmsRegPath));

        // 51 s more makes 61 s since the send, past the countdown, so next opens the code page
        // again with a new 60 s count.
        idleFor(51000);
        tap("ls_btn_next");
        waitFor(() -> view("ls_CodeEditView") != null);
        // After that count runs out the label offers resend; one click sends one request and
        // disables the label again.
        idleFor(61000);
        assertEquals(string("ls_retry_send"), retry.getText().toString());
        assertTrue(retry.isEnabled());
        sent = TestSupport.requests(ApiConstants.sendSmsRegPath);
        retry.performClick();
        waitFor(() -> !retry.isEnabled());
        assertEquals(sent + 1, TestSupport.requests(ApiConstants.sendSmsRegPath));
    }

    /** "Fast game": the made-up account is shown on page 3, saved as a picture, and the countdown enters. */
    @Test
    public void guestRegistersShowsTheAccountAndEnters() {
        // Write permission lets the page be saved as a picture in the app's pictures directory.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen = open(4);
        agree();
        tap("ls_tv_fast_game");
        waitFor(() -> view("ls_btn_enter_game") != null);
        idleFor(100);
        String account = PreferenceHelper.getLoginAccount(app);
        // The guest account is the one saved in preferences, and it starts with "g".
        assertTrue(account.startsWith("g"));
        assertTrue(text("ls_text_account_info").contains(account));
        assertTrue(text("ls_text_pwd_info").contains(PreferenceHelper.getLoginPwd(app)));
        assertEquals(string("ls_str_register_suc_tis"), text("ls_tv_register_suc_tips"));
        File[] pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertTrue("a picture of the page", pictures.length == 1 && pictures[0].length() > 0);

        // Back does not leave this page; the page's countdown enters the game about 5 s later with
        // one success login.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        idleFor(5100);
        assertEquals("[" + token() + "]", logins.toString());
        assertTrue(screen.isFinishing());
    }

    /** Page 1: a new account registers, page 3 shows it, "enter" logs in. */
    @Test
    public void registerOnPageOne() {
        screen = open(1);
        String account = "r" + System.nanoTime() % 1000000000L;
        type("ls_et_account", account);
        type("ls_et_password", "pass123");
        tap("ls_btn_register");
        waitFor(() -> view("ls_btn_enter_game") != null);
        assertTrue(text("ls_text_account_info").contains(account));
        tap("ls_btn_enter_game");
        // Enter reports one success login and finishes the page.
        assertEquals("[" + token() + "]", logins.toString());
        assertTrue(screen.isFinishing());
    }

    /** Page 5: a saved account picked from the popup logs in; a deleted row leaves the saved list. */
    @Test
    public void accountPageWithSavedAccountsPopup() {
        String account = serverAccount();
        // A second saved account makes the popup list two rows; row 1 is deleted, leaving only the
        // server account in the store.
        AccountSaver.saveAccount(app, "1", "other", "x", "");
        screen = open(4);
        agree();
        tap("ls_tv_have_acc");
        tap("ls_cb_account_more");
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        // The list lays out its rows on the looper, so it runs briefly before rows are read.
        idleFor(10);
        assertEquals(2, list.getChildCount());
        TestSupport.find(list.getChildAt(1), "ls_tv_item_delete").performClick();
        assertEquals(1, AccountStore.getAccounts().size());
        idleFor(10);
        TestSupport.find(list.getChildAt(0), "ls_tv_item_account").performClick();
        assertFalse(popup.isShowing());
        // Picking row 0 closes the popup and fills the account field with the server account.
        assertEquals(account, text("ls_et_account"));

        tap("ls_btn_login");
        waitFor(() -> !logins.isEmpty());
        assertEquals("[" + token() + "]", logins.toString());
        assertTrue(screen.isFinishing());
    }

    /** Page 5: deleting the saved login's row logs it out; the next fast login takes the account left. */
    @Test
    public void deletingTheSavedAccountLogsItOut() {
        String kept = serverAccount();
        // The second registered account is the saved login; deleting its row (row 1) empties the
        // account field.
        String deleted = serverAccount();
        screen = open(4);
        agree();
        tap("ls_tv_have_acc");
        tap("ls_cb_account_more");
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        idleFor(10);
        TestSupport.find(list.getChildAt(1), "ls_tv_item_delete").performClick();
        assertEquals("", text("ls_et_account"));

        // The platform's fast-login dialog then names only the account left.
        new CorePlatform(game, GameData.get(game), CoreData.getInstance().getListener()).login(game);
        TextView tips = TestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ls_text_fastlogin_tips");
        assertTrue(tips.getText().toString(), tips.getText().toString().contains(kept) && !tips.getText().toString().contains(deleted));
    }

    /** The platform's login: a saved account logs in by itself; "change account" opens page 1. */
    @Test
    public void fastAutoLoginAndChangeAccount() {
        String account = serverAccount();
        CorePlatform platform = new CorePlatform(game, GameData.get(game), CoreData.getInstance().getListener());
        // The fast-login dialog logs in by itself: after its delay the tips show success, and 3 s
        // later one login reaches the game.
        platform.login(game);
        TextView tips = TestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ls_text_fastlogin_tips");
        idleFor(1500);
        waitFor(() -> tips.getText().toString().contains(string("ls_login_successful")));
        idleFor(3000);
        assertEquals("[" + token() + "]", logins.toString());
        assertEquals(account, CoreData.getInstance().getUser().getAccount());

        platform.login(game);
        // Change account opens page 1, which has the register button, and sends no second login
        // within 2 s.
        TestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ls_btn_fastlogin_change_account").performClick();
        screen = keep(TestSupport.startNext(LoginRegisterActivity.class));
        assertNotNull(view("ls_btn_register"));
        idleFor(2000);
        assertEquals(1, logins.size());

        // With no saved login account and the account removed from the store, login opens page 4
        // instead of the fast-login dialog.
        PreferenceHelper.setLoginAccount(app, "");
        AccountStore.removeAccount(account);
        platform.login(game);
        assertEquals(4, shadowOf(app).getNextStartedActivity().getIntExtra(LoginRegisterActivity.VIEW_STATE_KEY, 0));
    }

    /** "密码错误!" empties the saved password, keeps the account, and opens page 1. */
    @Test
    public void wrongPasswordEmptiesTheSavedPassword() {
        String account = serverAccount();
        // A wrong saved password makes the server refuse the automatic login.
        PreferenceHelper.setLoginPwd(app, "wrong99");
        new CorePlatform(game, GameData.get(game), CoreData.getInstance().getListener()).login(game);
        idleFor(1500);
        waitFor(() -> "密码错误!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", PreferenceHelper.getLoginPwd(app));
        List<AccountEntry> saved = AccountStore.getAccounts();
        // The account stays last in the store with its password emptied.
        assertEquals(account, saved.get(saved.size() - 1).getAccount());
        assertEquals("", saved.get(saved.size() - 1).getPassword());
        idleFor(300);
        // About 300 ms later page 1 opens, and no login reached the game.
        assertEquals(1, TestSupport.startNext(LoginRegisterActivity.class).get().getIntent().getIntExtra(LoginRegisterActivity.VIEW_STATE_KEY, 0));
        assertTrue(logins.isEmpty());
    }

    /** Four fingers held over 3 s, each moved over 500 px, open the exit dialog, whatever their ids. */
    @Test
    public void fourFingerGestureOpensTheExitDialog() throws InterruptedException {
        screen = open(4);
        // Non-contiguous pointer ids show the gesture does not depend on ids 0 to 3.
        int[] ids = {0, 2, 5, 7};
        long down = SystemClock.uptimeMillis();
        for (int n = 1; n <= 4; n++) {
            // Pointer downs carry their index in the shifted bits: for n 3 the action is
            // ACTION_POINTER_DOWN, 5, or 2 << 8, giving 517.
            int action = n == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN | ((n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            screen.dispatchTouchEvent(touch(down, action, ids, n, 100));
        }
        Thread.sleep(3100); // the gesture measures the hold on the wall clock
        // Lifting with every pointer at y 700 means each moved 600 px from y 100, above the 500 px
        // needed.
        screen.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP, ids, 4, 700));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds a multi-pointer event with count pointers at x 0 and the given y; all share the first
     * down time so the events form one gesture.
     */
    private static MotionEvent touch(long down, int action, int[] ids, int count, float y) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            (props[i] = new MotionEvent.PointerProperties()).id = ids[i];
            (coords[i] = new MotionEvent.PointerCoords()).y = y;
        }
        // The trailing arguments set meta state, button state, x and y precision 1, device id,
        // edge flags, source and flags.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
