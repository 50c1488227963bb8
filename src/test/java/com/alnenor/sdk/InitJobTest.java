/*
 * Runs the game activity (UnityPlayerActivity) against the local server from
 * TestSupport.startServer and checks when init is sent: only after the privacy policy is agreed,
 * the permissions are granted and an id result arrives. Init requests are counted by path with
 * TestSupport.requests, and init success is read from the "qilesdk" log tag. setUp resets the
 * server's failure counter and init data, usesdk, the Unity message list, the id provider and the
 * initializer singleton's fields, because all of them are static and shared between tests.
 */
package com.alnenor.sdk;

import static com.alnenor.sdk.TestSupport.grantPermissions;
import static com.alnenor.sdk.TestSupport.findText;
import static com.alnenor.sdk.TestSupport.idleFor;
import static com.alnenor.sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.os.Build;
import android.provider.Settings;

import com.alnenor.sdk.host.ServerStandIn;
import com.alnenor.sdk.release.UnityPlayerActivity;
import com.fenterex.ApiConstants;
import com.fenterex.EmptyIdProvider;
import com.fenterex.IdProvider;
import com.fenterex.PreferenceHelper;
import com.fenterex.PrivacyPolicyDialog;
import com.fenterex.SdkGlobals;
import com.fenterex.SdkInitializer;
import com.fenterex.SdkInitializerListener;
import com.fenterex.SecondaryIdProvider;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.platform.XiaoMi;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** GUIDE job 1: start and init, and the rules it rests on (id providers, the gate, the retries). */
@RunWith(RobolectricTestRunner.class)
public class InitJobTest {
    /**
     * The Robolectric application; its shared preferences and secure settings carry setup between
     * the steps of a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<UnityPlayerActivity> game;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // The number of init requests the server refuses before it answers normally.
        ServerStandIn.initFailures = 0;
        ServerStandIn.initData = null;
        GameData.get(app).setUsesdk(0);
        UnityPlayer.messages.clear();
        SdkGlobals.idProvider = null;
        // Clearing invoked and deviceId makes the id request and init run again in this test.
        SdkInitializer.Holder.INSTANCE.invoked = false;
        SdkInitializer.Holder.INSTANCE.deviceId = null;
    }

    @After
    public void tearDown() {
        if (game != null) {
            game.destroy();
        }
        // A provider set by a test must not carry into the next one.
        SdkGlobals.idProvider = null;
    }

    private static int inits() {
        // Server counts are shared across tests, so every test compares against a count taken
        // before it acts.
        return TestSupport.requests(ApiConstants.activePath);
    }

    private static boolean initLogged() {
        // Init counts as finished when a log line under tag "qilesdk" starts with the success
        // message.
        return ShadowLog.getLogsForTag("qilesdk").stream().anyMatch(l -> l.msg.startsWith("初始化成功"));
    }

    /** Starts the game with the privacy policy already agreed. */
    private void startAgreed() {
        // With isShowProtocol false in ptpt_ad_prefs the game skips the privacy dialog.
        app.getSharedPreferences("ptpt_ad_prefs", 0).edit().putBoolean("isShowProtocol", false).commit();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    @Test
    public void agreeingInitsTheChannelPlatform() {
        int before = inits();
        // The property is cleared first so the later check proves the init reply set it.
        System.clearProperty("nmslb.switch");
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyPolicyDialog && privacy.isShowing());
        findText(privacy.getWindow().getDecorView(), "同意").performClick();
        // No vendor's id source exists here: the chain ends in Empty, and init goes on without an id.
        assertTrue(SdkGlobals.idProvider instanceof EmptyIdProvider);
        idleFor(3000);
        // Agreement alone sends nothing: 3 s pass without a new init while the permissions are
        // missing.
        assertEquals("init waits for the permissions", before, inits());

        grantPermissions(game.get());
        waitFor(InitJobTest::initLogged);
        assertEquals(before + 1, inits());
        assertTrue(GameCore.sdkapi instanceof XiaoMi);
        assertTrue(MiCommplatform.calls.contains("onUserAgreed"));
        // The online value is stored from the init reply.
        assertEquals("41", PreferenceHelper.getMyOnline(app));
        assertEquals("the reply's native switch reached libnmslb", "1", System.getProperty("nmslb.switch"));
        idleFor(3000);
        // Three more seconds with still one success log show that init ran once and its listener
        // fired once.
        assertEquals("one init, one listener", 1, ShadowLog.getLogsForTag("qilesdk").stream().filter(l -> l.msg.startsWith("初始化成功")).count());
    }

    @Test
    public void refusingThePolicyReportsTheExitAndTheGameExits() {
        // Counts every request, not just init, so the check below sees any extra call.
        int before = ServerStandIn.requests.size();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Dialog privacy = ShadowDialog.getLatestDialog();
        findText(privacy.getWindow().getDecorView(), "不同意").performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        findText(tips.getWindow().getDecorView(), "确定").performClick();
        TestSupport.waitForGameExit();
        // The single new request, at index before, is the event report.
        assertEquals("only the exit report", ApiConstants.eventPath, ServerStandIn.requests.get(before).path);
        assertEquals(before + 1, ServerStandIn.requests.size());
    }

    @Test
    public void refusedInitRetriesThreeTimesThenAsksForARestart() {
        // Four refusals give the first request plus three retries, each with a toast naming its
        // number, then the restart toast: four init requests in all.
        ServerStandIn.initFailures = 4;
        int before = inits();
        startAgreed();
        grantPermissions(game.get());
        for (int i = 1; i <= 3; i++) {
            String toast = "初始化失败正在重试 " + i + "次";
            waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            // 1500 ms lets each retry's delay pass before the next toast is awaited.
            idleFor(1500);
        }
        waitFor(() -> "初始化失败请尝试重启游戏".equals(ShadowToast.getTextOfLatestToast()));
        idleFor(5000);
        assertEquals(before + 4, inits());
    }

    /** The id half of the gate: with the permissions granted, init waits for the id (2 s at most). */
    @Test
    public void initWaitsForTheIdResult() {
        SdkInitializerListener[] asked = new SdkInitializerListener[1];
        // A provider that claims support but never answers by itself; asked keeps its listener so
        // the test decides when the id arrives.
        SdkGlobals.idProvider = new IdProvider() {
            public boolean isSupported() {
                return true;
            }

            public void request(SdkInitializerListener listener) {
                asked[0] = listener;
            }
        };
        int before = inits();
        startAgreed();
        grantPermissions(game.get());
        // Just under the wait limit, with permissions granted, no init has been sent yet.
        idleFor(1900);
        assertEquals(before, inits());
        asked[0].onSuccess("oaid-1");
        waitFor(InitJobTest::initLogged);
        idleFor(3000);
        assertEquals(before + 1, inits());
        assertEquals("oaid-1", SdkInitializer.getId(app));
    }

    /** A vendor whose interface is absent falls to the chain, where Secondary comes before Empty. */
    @Test
    public void absentVendorFallsToTheNextPresentSource() {
        String manufacturer = Build.MANUFACTURER;
        // The manufacturer is changed by reflection so provider selection takes a vendor branch;
        // it is restored in finally right after start, because the provider is chosen during
        // start.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "vivo");
        // The secure-settings advertising_id is the value the chosen provider is expected to
        // report.
        Settings.Secure.putString(app.getContentResolver(), "advertising_id", "ad-7");
        try {
            startAgreed();
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        }
        assertTrue(SdkGlobals.idProvider instanceof SecondaryIdProvider);
        // invoked turns true once init has run with the id.
        waitFor(() -> SdkInitializer.Holder.INSTANCE.invoked);
        assertEquals("ad-7", SdkInitializer.getId(app));
    }
}
