package com.fenterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alnenor.sdk.TestSupport;
import com.alnenor.sdk.host.ServerStandIn;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.utils.ZipString;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Area B: requests to the server stand-in, failure replies, saved logins, stored formats. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * The Robolectric application, fetched again before each test; the last test changes its
     * ApplicationInfo.sourceDir and puts it back.
     */
    private Context context;

    /** Records the reply and whether it came on the main thread. */
    static final class Reply implements Callback {
        /**
         * Stays null until the callback runs, and await treats any non-null text as the sign that
         * the reply arrived.
         */
        String text;
        boolean onMain;

        @Override
        public void callback(String reply) {
            text = reply;
            // Looper.myLooper() is null on a thread without a looper, so a reply delivered on a
            // network thread gives false here.
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        /**
         * Polls until the callback has run, then fails the test if the reply was not on the main
         * thread; new JSONObject throws if the text is not a JSON object.
         */
        JSONObject await() throws Exception {
            TestSupport.waitFor(() -> text != null);
            assertTrue("reply on the main thread", onMain);
            return new JSONObject(text);
        }
    }

    @Before
    public void setUp() {
        TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void quickRegisterIsRememberedAndLogsInAgain() throws Exception {
        ServerStandIn.askBind = true;
        ServerStandIn.bindChoice = false;
        HashMap<String, String> params = new HashMap<>();
        params.put(ApiConstants.quickRegKey, "1");
        Reply reg = new Reply();
        BindNetwork.request(context, ApiConstants.regPath, params, reg);
        JSONObject reply = reg.await();
        assertEquals(0, reply.getInt("code"));
        // The common parameters reached the server: this device's id and the gamedata appid.
        ServerStandIn.Request received = ServerStandIn.last(ApiConstants.regPath);
        assertEquals(DeviceUtil.getDeviceId(context), received.params.get(ApiConstants.devKey));
        assertEquals(GameData.get(context).getAppid(), received.params.get("appid"));

        // The token, the SdkGlobals flags and the saved login are asserted only after the reply
        // has gone through this check.
        assertTrue(LoginResultChecker.isLoginSuccess(context, reg.text, null, null, false));
        JSONObject user = reply.getJSONObject("data").getJSONObject("user");
        assertEquals(user.getString("token"), CoreData.getInstance().getUser().getToken());
        assertTrue(user.getInt("need_realname") == 1 && SdkGlobals.needRealName && !SdkGlobals.bindChoice);

        // What a restarted activity reads back: the saved login, also the newest saved account.
        String account = PreferenceHelper.getLoginAccount(context), pwd = PreferenceHelper.getLoginPwd(context);
        assertEquals(user.getString("account"), account);
        assertEquals(user.getString("pwd"), pwd);
        List<AccountEntry> saved = AccountStore.getAccounts();
        // The newest account is the list's last entry, the oldest-first order that
        // accountsStayOldestFirstAndSavingReplaces also expects.
        assertEquals(account, saved.get(saved.size() - 1).getAccount());

        Reply login = new Reply();
        BindNetwork.login(context, account, pwd, false, login);
        assertEquals(0, login.await().getInt("code"));
        // The saved password must reach the server unchanged under pwdKey.
        assertEquals(pwd, ServerStandIn.last(ApiConstants.loginPath).params.get(ApiConstants.pwdKey));

        Reply wrong = new Reply();
        BindNetwork.login(context, account, pwd + "x", false, wrong);
        assertEquals("密码错误!", wrong.await().getString("msg"));
        assertFalse(LoginResultChecker.isLoginSuccess(context, wrong.text, account, pwd + "x", false));
    }

    @Test
    public void failedRequestGivesFailureReplyAndDestroyCancelsPending() throws Exception {
        Reply failed = new Reply();
        BindNetwork.request(context, "/no-such-path", new HashMap<String, String>(), failed);
        JSONObject reply = failed.await();
        assertEquals(-1, reply.getInt("code"));
        assertFalse(reply.getString("msg").isEmpty());
        assertTrue(RequestRegistry.getInstance().requests.isEmpty());

        // A request still pending when the SDK is destroyed reaches nobody.
        Reply dropped = new Reply();
        BindNetwork.requestInit(context, dropped);
        // Destroy runs right after the request starts, before its reply can come back.
        LSCore.getInstance().onDestroy();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Waits up to 250 × 20 ms, about 5 s of real time, for the network thread to post
        // something to the main looper; the loop stops as soon as the looper is no longer idle.
        for (int i = 0; i < 250 && main.isIdle(); i++) {
            Thread.sleep(20);
        }
        assertFalse("the reply was posted", main.isIdle());
        // Running the posted work must not reach the callback, because onDestroy came first.
        main.idle();
        assertNull(dropped.text);
    }

    @Test
    public void zipStringRoundTrips() {
        // Empty input maps to empty output both ways.
        assertEquals("", ZipString.json2ZipString(""));
        assertEquals("", ZipString.zipString2Json(""));
        String text = "{\"pwd\":\"密码 123\"}";
        String zipped = ZipString.json2ZipString(text);
        // The packed form must not show the plain key, and unpacking must give back the non-ASCII
        // text exactly.
        assertFalse(zipped.contains("pwd"));
        assertEquals(text, ZipString.zipString2Json(zipped));
    }

    @Test
    public void accountsStayOldestFirstAndSavingReplaces() {
        // Removes every saved account first, including the one the quick-register test saved, so
        // that only the three saves below count.
        for (AccountEntry e : AccountStore.getAccounts()) {
            AccountStore.removeAccount(e.getAccount());
        }
        AccountSaver.saveAccount(context, "1", "alice", "p1", "");
        AccountSaver.saveAccount(context, "2", "bob", "p2", "13800000000");
        // Saving alice again with p3 replaces her first entry and puts her after bob. The list
        // stays at two, oldest first, with her new password.
        AccountSaver.saveAccount(context, "1", "alice", "p3", "");
        List<AccountEntry> list = AccountStore.getAccounts();
        assertEquals(2, list.size());
        assertEquals("bob", list.get(0).getAccount());
        assertEquals("13800000000", list.get(0).getPhone());
        assertEquals("alice", list.get(1).getAccount());
        assertEquals("p3", list.get(1).getPassword());
    }

    @Test
    public void referComesFromTheApkSigningBlock() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // A one-entry zip with no archive comment, so its end-of-central-directory record is the
        // last 22 bytes.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write('a');
        }
        byte[] plain = zip.toByteArray();
        // Offset 16 of that record holds the central directory's start as a little-endian int,
        // read here at plain.length - 6.
        int cd = ByteBuffer.wrap(plain).order(ByteOrder.LITTLE_ENDIAN).getInt(plain.length - 22 + 16);
        byte[] value = "channel_77".getBytes(StandardCharsets.UTF_8);
        // Signing-block layout: an 8-byte size, one pair (8-byte length, 4-byte ID, value), the
        // 8-byte size again, then the 16-byte magic. For the 10-byte value that is 8 + 12 + 10 +
        // 24 = 54 bytes.
        ByteBuffer block = ByteBuffer.allocate(8 + 12 + value.length + 24).order(ByteOrder.LITTLE_ENDIAN);
        // The size field does not count the leading 8-byte size itself, so it is 46 here.
        long size = block.capacity() - 8;
        // The pair's length, 4 + 10 = 14, counts the ID and the value but not the length field.
        block.putLong(size).putLong(4 + value.length).putInt(0x4275944C).put(value).putLong(size)
                .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        ByteBuffer apk = ByteBuffer.allocate(plain.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        // The block goes directly before the central directory, which is where an APK keeps it.
        apk.put(plain, 0, cd).put(block.array()).put(plain, cd, plain.length - cd);
        // The central directory now starts block.capacity() bytes later, so the offset in the last
        // 22 bytes is rewritten to cd + 54.
        apk.putInt(apk.capacity() - 22 + 16, cd + block.capacity());

        File signed = File.createTempFile("signed", ".apk"), unsigned = File.createTempFile("plain", ".apk");
        Files.write(signed.toPath(), apk.array());
        Files.write(unsigned.toPath(), plain);
        String sourceDir = context.getApplicationInfo().sourceDir;
        try {
            context.getApplicationInfo().sourceDir = signed.getPath();
            // With the block present, the value under that ID is returned; without it, the
            // fallback passed in comes back.
            assertEquals("channel_77", ReferResolver.resolve(context, "1.1.1.1"));
            context.getApplicationInfo().sourceDir = unsigned.getPath();
            assertEquals("1.1.1.1", ReferResolver.resolve(context, "1.1.1.1"));
        } finally {
            // Restored even when an assertion fails, so later tests read the real sourceDir.
            context.getApplicationInfo().sourceDir = sourceDir;
        }
    }
}
