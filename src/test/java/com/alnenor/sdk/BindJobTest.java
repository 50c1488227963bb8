package com.alnenor.sdk;

import static com.alnenor.sdk.TestSupport.find;
import static com.alnenor.sdk.TestSupport.idleFor;
import static com.alnenor.sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alnenor.sdk.host.ServerStandIn;
import com.fenterex.ApiConstants;
import com.fenterex.LoginManager;
import com.fenterex.SdkGlobals;
import com.fenterex.StepIndicator;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.views.activitys.LSBindInfoActivity;
import com.fenterex.lib.views.weidgets.CodeEditView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** GUIDE job 4: bind phone and real name after a login that asks for them. */
@RunWith(RobolectricTestRunner.class)
public class BindJobTest {
    /**
     * Each login callback recorded as "state:msg", in order; tests compare it with the user's
     * token to see the login was reported exactly once.
     */
    private final List<String> logins = new ArrayList<>();
    private LSListener previous;
    /**
     * A plain host activity that serves as the context for the register and login calls.
     */
    private ActivityController<Activity> game;
    private ActivityController<LSBindInfoActivity> controller;
    private LSBindInfoActivity screen;
    private String account;

    @Before
    public void setUp() {
        TestSupport.startServer();
        ServerStandIn.askBind = true;
        ServerStandIn.forceBind = false;
        ServerStandIn.bindChoice = false;
        game = Robolectric.buildActivity(Activity.class).setup();
        previous = CoreData.getInstance().getListener();
        CoreData.getInstance().setListener(new LSListener() {
            public void init(int state, String msg) {
            }

            public void login(int state, String msg) {
                logins.add(state + ":" + msg);
            }

            public void logout() {
            }

            public void paySuccess(int state, String msg) {
            }

            public void payCancel() {
            }

            public void exit() {
            }
        });
    }

    @After
    public void tearDown() {
        ServerStandIn.forceBind = false;
        CoreData.getInstance().setListener(previous);
        if (controller != null) {
            controller.destroy();
        }
        game.destroy();
    }

    /** A new account registers on the stand-in; its reply asks for the binds and opens the bind screen. */
    private void register() {
        // nanoTime modulo 1000000000 gives at most nine digits, so each run registers a new name
        // such as "b" followed by those digits.
        account = "b" + System.nanoTime() % 1000000000L;
        LoginManager.getInstance().register(game.get(), account, "123456", null);
        // Registering is asynchronous: the test polls until a started activity is recorded, and
        // only then builds it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        controller = TestSupport.startNext(LSBindInfoActivity.class);
        screen = controller.get();
    }

    private <V extends View> V view(String idName) {
        return find(screen.getWindow().getDecorView(), idName);
    }

    private boolean shown(String idName) {
        return view(idName).isShown();
    }

    /**
     * The indicator is found by type among the direct children of ls_rl_content; a null return
     * makes the calling assertion throw.
     */
    private StepIndicator steps() {
        ViewGroup content = view("ls_rl_content");
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof StepIndicator) {
                return (StepIndicator) content.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Each title is followed by a slash, so three steps give "a/b/c/", matching how the tests
     * build their expected strings.
     */
    private String titles() {
        StringBuilder titles = new StringBuilder();
        for (StepIndicator.Step step : steps().steps) {
            titles.append(step.titleText.getText()).append('/');
        }
        return titles.toString();
    }

    /**
     * Looks the text up by resource name in the screen's own package, so expectations follow
     * whatever the resources hold.
     */
    private String string(String name) {
        return screen.getString(screen.getResources().getIdentifier(name, "string", screen.getPackageName()));
    }

    /** Types the phone, asks for the code and waits for the code step; returns the phone. */
    private String askCode() {
        // Example: nanoTime % 90000000 lies in 0..89999999, and adding 10000000 gives eight digits
        // from 10000000 to 99999999, so the phone is "139" plus eight digits, eleven in all.
        String phone = "139" + (10000000 + System.nanoTime() % 90000000L);
        ((EditText) view("ls_et_input_phone")).setText(phone);
        // Each tap is a down and an up touch at (1, 1), with the main looper run between taps.
        for (int tap = 0; tap < 2; tap++) { // a finger's double tap, the second before the answer
            TestSupport.touch(view("ls_btn_next"), MotionEvent.ACTION_DOWN, 1, 1);
            TestSupport.touch(view("ls_btn_next"), MotionEvent.ACTION_UP, 1, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> shown("ls_ll_input_code"));
        idleFor(1000); // the step animation; clicks are ignored while it runs
        return phone;
    }

    private void typeCode(String code) {
        ((CodeEditView) view("ls_CodeEditView")).getEditText().setText(code);
    }

    private void bindId() {
        ((EditText) view("ls_et_id_name")).setText("张三");
        ((EditText) view("ls_et_id_card")).setText("11010119900307123X");
        view("ls_btn_bind_id").performClick();
    }

    @Test
    public void phoneThenCodeThenIdReportsTheLogin() throws Exception {
        register();
        // Saved now because the login report expected at the end carries this token as its
        // message.
        String token = CoreData.getInstance().getUser().getToken();
        assertEquals(account, ((TextView) view("ls_tv_user_acc")).getText().toString());
        assertEquals(string("ls_input_phone") + "/" + string("ls_verity_phone") + "/" + string("ls_verity_id_card") + "/",
                titles());
        assertTrue(shown("ls_ll_input_phone"));

        // The count is taken just before the taps, so the assertion below measures only this
        // double tap.
        long sent = TestSupport.requests(ApiConstants.sendSmsIdcardPath);
        String phone = askCode();
        Thread.sleep(200);
        assertEquals("one code for a double tap", sent + 1, TestSupport.requests(ApiConstants.sendSmsIdcardPath));
        assertEquals(1, steps().currentStep);
        typeCode(ServerStandIn.smsCodes.get(phone));
        view("ls_btn_bind_code").performClick();
        waitFor(() -> shown("ls_ll_input_id"));
        idleFor(1000);
        assertEquals(2, steps().currentStep);
        // No login is reported while a bind step remains.
        assertTrue(logins.isEmpty());

        bindId();
        waitFor(() -> !logins.isEmpty());
        // Exactly one report, with state 0 and the session token, and the screen closes.
        assertEquals("[0:" + token + "]", logins.toString());
        assertTrue(screen.isFinishing());

        // The stand-in now holds the phone and the id: the next login asks for nothing.
        LoginManager.getInstance().registerAndLogin(game.get(), account, "123456", null);
        waitFor(() -> logins.size() == 2);
        assertFalse(SdkGlobals.needBindPhone || SdkGlobals.needRealName);
    }

    @Test
    public void forcedStepRefusesBackTheOtherReportsTheLogin() {
        ServerStandIn.forceBind = true;
        register();
        assertTrue(SdkGlobals.forceBindPhone);
        // With forceBindPhone set, back is refused: the screen stays, the force-bind tip appears,
        // and no login is reported.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(string("ls_force_bind_tips"), ShadowToast.getTextOfLatestToast());
        assertTrue(logins.isEmpty());

        // Clearing the flag by hand lets the next back leave the screen and report the login.
        SdkGlobals.forceBindPhone = false;
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals("[0:" + CoreData.getInstance().getUser().getToken() + "]", logins.toString());
    }

    @Test
    public void forcedIdFirstKeepsTheStepTitlesInOrder() {
        register();
        SdkGlobals.forceRealName = true;
        // The first screen is destroyed so that only the rebuilt one, which reads forceRealName,
        // is alive.
        controller.destroy();
        controller = Robolectric.buildActivity(LSBindInfoActivity.class,
                LSBindInfoActivity.createIntent(game.get())).setup();
        screen = controller.get();
        assertTrue(shown("ls_ll_input_id"));
        assertEquals(string("ls_verity_id_card") + "/" + string("ls_input_phone") + "/" + string("ls_verity_phone") + "/",
                titles());

        // After the id bind, the phone entry becomes step 1 and the code step becomes step 2.
        bindId();
        waitFor(() -> shown("ls_ll_input_phone"));
        idleFor(1000);
        assertEquals(1, steps().currentStep);
        askCode();
        assertEquals(2, steps().currentStep);
    }

    @Test
    public void wrongCodeThenStepBackKeepsTheCountdown() {
        register();
        String phone = askCode();
        // Picks a code that surely differs from the one sent: "1111", or "2222" when "1111" is the
        // real code.
        String wrong = ServerStandIn.smsCodes.get(phone).equals("1111") ? "2222" : "1111";
        typeCode(wrong);
        view("ls_btn_bind_code").performClick();
        waitFor(() -> "验证码错误".contentEquals(((TextView) view("ls_tv_error_tips")).getText()));
        // A wrong code empties the code field and disables the bind button.
        assertEquals("", ((CodeEditView) view("ls_CodeEditView")).getText());
        assertFalse(view("ls_btn_bind_code").isEnabled());

        // Steps back to phone entry, and the step index returns to 0.
        view("ls_tv_input_phone_code_change").performClick();
        idleFor(1000);
        assertTrue(shown("ls_ll_input_phone"));
        assertEquals(0, steps().currentStep);

        int sent = TestSupport.requests(ApiConstants.sendSmsIdcardPath);
        // The countdown from the first request is still running, so next shows a wait toast and
        // sends no new code.
        view("ls_btn_next").performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您需要等待"));
        assertEquals(sent, TestSupport.requests(ApiConstants.sendSmsIdcardPath));
        assertTrue(shown("ls_ll_input_phone"));
    }
}
