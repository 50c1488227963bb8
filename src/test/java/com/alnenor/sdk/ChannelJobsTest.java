package com.alnenor.sdk;

import static com.alnenor.sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.alnenor.sdk.game.UserInfoManager;
import com.alnenor.sdk.host.ServerStandIn;
import com.alnenor.sdk.open.QilePlugin;
import com.alnenor.sdk.release.UnityPlayerActivity;
import com.baidu.mobads.action.BaiduAction;
import com.fenterex.ApiConstants;
import com.fenterex.ExitDialog;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.platform.XiaoMi;
import com.fenterex.lib.service.OnlineService;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** GUIDE jobs 2, 5, 6, 7, 8 on the channel platform (gamedata usesdk 0), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * CopyOnWriteArrayList lets callbacks append while waitFor reads the list from the test
     * thread.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private ActivityController<UnityPlayerActivity> game;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // No forced init failures, so the game's init gets the given data on its first request.
        ServerStandIn.initFailures = 0;
        ServerStandIn.initData = new JSONObject("{dmp_log:1}");
        GameData.get(app).setUsesdk(0);
        GameData.get(app).setUsePlatformExit(0);
        // The records are cleared so that lastUnity and the call lists reflect only this test.
        UnityPlayer.messages.clear();
        MiCommplatform.calls.clear();
        MiCommplatform.roles.clear();
        BaiduAction.calls.clear();
        game = TestSupport.startGame();
        waitFor(() -> GameCore.sdkapi instanceof XiaoMi);
        // Every LSListener method adds an entry such as "login[0, token]", or "payCancel[]" when
        // it has no arguments; tests match these strings with contains.
        LSCore.getInstance().addCallback((LSListener) Proxy.newProxyInstance(LSListener.class.getClassLoader(),
                new Class<?>[]{LSListener.class}, (proxy, method, args) -> heard.add(method.getName() + (args == null ? "[]" : Arrays.toString(args)))));
    }

    @After
    public void tearDown() {
        ServerStandIn.initData = null;
        GameData.get(app).setUsePlatformExit(0);
        game.destroy();
    }

    private static String lastUnity() {
        // Throws on an empty list, which is why login waits for a message before calling it.
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    private void login() {
        QilePlugin.inst().login(false);
        waitFor(() -> !UnityPlayer.messages.isEmpty() && lastUnity().contains("loginSuccess"));
    }

    /**
     * The same role in every report; only stattype changes.
     */
    private static JSONObject role(int stattype) throws Exception {
        return new JSONObject("{uid:'1',roleid:'r1',zoneid:'7',zonename:'s7',nickname:'hero',level:'12',vipLevel:'3',gem:'50',"
                + "logincount:'1',onlinetime:'0',paymoney:0,ce:100,herolevel:'1',totalstars:'0',leagueuid:0,leaguename:'guild',"
                + "rolecreatetime:1700000000,leveluptime:'1700000100',stattype:" + stattype + "}");
    }

    @Test
    public void channelLoginSendsTheServersUserToUnity() {
        login();
        CoreData.User user = CoreData.getInstance().getUser();
        assertEquals("SDKCallback.loginSuccess({\"uid\":\"" + user.uid + "\",\"token\":\"" + user.token + "\"})", lastUnity());
        // The fake's last call reads "miLogin uid=<n>"; removing the prefix leaves the channel
        // uid, which must appear as puid in the login data sent to the server.
        String miUid = MiCommplatform.calls.get(MiCommplatform.calls.size() - 1).replace("miLogin uid=", "");
        Map<String, String> sent = ServerStandIn.last(ApiConstants.partnerLoginPath).params;
        assertTrue(sent.get(ApiConstants.pdataKey).contains("\"puid\":" + miUid));
        assertTrue(heard.contains("login[0, " + user.token + "]"));

        // login(true) answers from the cached user: no new request is made, and Unity gets the
        // same message again, so the last two messages match.
        int requests = ServerStandIn.requests.size();
        QilePlugin.inst().login(true);
        TestSupport.idleFor(100);
        assertEquals("login(true) answers from the cache", requests, ServerStandIn.requests.size());
        assertEquals(UnityPlayer.messages.get(UnityPlayer.messages.size() - 2), lastUnity());
    }

    @Test
    public void switchAccountLogsOutAndTellsUnity() {
        login();
        QilePlugin.inst().swtichLogin();
        assertNull(CoreData.getInstance().getUser());
        assertNull(UserInfoManager.inst().getUid());
        assertEquals("SDKCallback.changeAccount()", lastUnity());
    }

    /** A cancelled login (205) keeps the game's user; any other failure clears it. */
    @Test
    public void loginCancelKeepsTheUser() {
        login();
        // Calls the CoreData listener directly, the way the platform reports a result.
        CoreData.getInstance().getListener().login(205, "取消登录");
        assertNotNull(UserInfoManager.inst().getUid());
        CoreData.getInstance().getListener().login(-1, "登录失败");
        assertNull(UserInfoManager.inst().getUid());
    }

    @Test
    public void payCreatesTheOrderThenPaysOnTheChannel() throws Exception {
        login();
        JSONObject pay = new JSONObject("{orderid:'g-1',money:6,zoneid:'7',zonename:'s7',roleid:'r1',username:'hero',"
                + "userlevel:12,extrdata:'x',pointid:'p60',itemdesc:'60 gems'}");
        QilePlugin.inst().pay(pay);
        // With no result preset, the fake cancels the payment, so payCancel is heard.
        waitFor(() -> heard.contains("payCancel[]"));
        String miPay = MiCommplatform.calls.get(MiCommplatform.calls.size() - 1);
        assertTrue("unpaid unless the test says so", miPay.endsWith(" amount=6 -> " + MiCommplatform.PAY_CANCEL));
        Map<String, String> order = ServerStandIn.orders.get(miPay.split("[= ]")[2]);
        // The order sends money multiplied by 100: a game value of 6 arrives as "600".
        assertEquals("600", order.get(ApiConstants.moneyKey));
        // dext is the appid and the game's extrdata joined by a comma.
        assertEquals(GameData.get(app).getAppid() + ",x", order.get(ApiConstants.dextKey));
        assertEquals("g-1", order.get(ApiConstants.dsnKey));

        // A preset result of 0 makes the fake report the payment as paid, so paySuccess with an
        // empty message follows.
        MiCommplatform.nextPayResult = 0;
        QilePlugin.inst().pay(pay);
        waitFor(() -> heard.contains("paySuccess[0, ]"));

        int orders = TestSupport.requests(ApiConstants.orderAddPath);
        // Without role fields the plugin shows a parameter toast and adds no order.
        QilePlugin.inst().pay(new JSONObject("{orderid:'g-2',money:6}"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("参数不正确"));
        TestSupport.idleFor(100);
        assertEquals(orders, TestSupport.requests(ApiConstants.orderAddPath));
    }

    @Test
    public void roleReportsGoToTheServerAndTheChannel() throws Exception {
        login();
        // Each pair is a stattype and the eid the server must receive; for example, stattype 3 is
        // sent as eid 32.
        int[][] stattypeToEid = {{2, 31}, {3, 32}, {4, 35}, {5, 41}};
        for (int[] pair : stattypeToEid) {
            int events = TestSupport.requests(ApiConstants.eventPath);
            QilePlugin.inst().sendExtraData(role(pair[0]));
            waitFor(() -> TestSupport.requests(ApiConstants.eventPath) > events);
            assertEquals(String.valueOf(pair[1]), ServerStandIn.last(ApiConstants.eventPath).params.get("eid"));
        }
        int events = TestSupport.requests(ApiConstants.eventPath);
        // stattype 1 has no pair, and nothing is sent within 500 ms.
        QilePlugin.inst().sendExtraData(role(1));
        TestSupport.idleFor(500);
        assertEquals("other stattypes are not reported", events, TestSupport.requests(ApiConstants.eventPath));

        // Only eids 31, 32 and 35 hand role data to the channel: three calls for the four reports.
        assertEquals("role data for 31, 32, 35", 3, MiCommplatform.roles.size());
        // Reporting eid 32 started OnlineService with the role's game info in its gameInfo extra.
        Intent online = shadowOf(app).getNextStartedService();
        assertEquals(OnlineService.class.getName(), online.getComponent().getClassName());
        assertEquals(32, new JSONObject(online.getStringExtra("gameInfo")).getInt("eid"));
        assertTrue(BaiduAction.calls.stream().anyMatch(c -> c.startsWith("logAction(EVENT_32,")));

        ServiceController<OnlineService> service = Robolectric.buildService(OnlineService.class, online).create();
        int reports = TestSupport.requests(ApiConstants.onlineIndexPath);
        // Each start sends one report at once, two in all.
        service.startCommand(0, 1).startCommand(0, 2); // a second 32, as after a re-login
        waitFor(() -> TestSupport.requests(ApiConstants.onlineIndexPath) == reports + 2);
        // Advancing the clock five minutes must add exactly one periodic report, not one per
        // start.
        TestSupport.idleFor(5 * 60 * 1000); // gamedata's online 41: every 5 minutes
        waitFor(() -> TestSupport.requests(ApiConstants.onlineIndexPath) >= reports + 3);
        // The pause and the idle let any extra report arrive before the exact count is checked.
        Thread.sleep(300);
        TestSupport.idleFor(10);
        assertEquals("one report a period", reports + 3, TestSupport.requests(ApiConstants.onlineIndexPath));
        service.destroy();
    }

    @Test
    public void sdkExitDialogConfirmEndsTheGame() {
        // With usePlatformExit 0, onFinish shows the SDK's ExitDialog; confirming it sends one
        // event before the game exits.
        QilePlugin.inst().onFinish(2);
        TestSupport.idleFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog && dialog.isShowing());
        int events = TestSupport.requests(ApiConstants.eventPath);
        TestSupport.find(dialog.getWindow().getDecorView(), "ls_exit_confirm").performClick();
        TestSupport.waitForGameExit();
        assertEquals("the exit is reported first", events + 1, TestSupport.requests(ApiConstants.eventPath));
    }

    @Test
    public void platformExitEndsTheGame() {
        // With usePlatformExit 1, the exit goes through the channel, which the fake records as
        // miAppExit.
        GameData.get(app).setUsePlatformExit(1);
        QilePlugin.inst().onFinish(2);
        TestSupport.waitForGameExit();
        assertTrue(MiCommplatform.calls.contains("miAppExit"));
    }
}
