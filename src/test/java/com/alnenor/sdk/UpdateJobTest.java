/*
 * Exercises the update dialog under Robolectric against ServerStandIn. setUp points the server's
 * download at a file on disk and clears FileProvider's cache. Each test opens an UpdateDialog,
 * either through the game's start with an init reply carrying an update or directly through open.
 * It then clicks the dialog's single button and waits on its label, toasts and started install
 * intents. tearDown puts back the ServerStandIn statics the tests change and destroys any activity
 * kept in the field.
 */
package com.alnenor.sdk;

import static com.alnenor.sdk.TestSupport.find;
import static com.alnenor.sdk.TestSupport.findText;
import static com.alnenor.sdk.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnenor.sdk.host.ServerStandIn;
import com.alnenor.sdk.release.UnityPlayerActivity;
import com.fenterex.MobileDataDialog;
import com.fenterex.UpdateDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

/** GUIDE job 13: the update dialog from the init reply, and the rules of its download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {
    /**
     * The Robolectric application, source of the system services, files dir and preferences the
     * dialog also uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Resolved against the working directory; the first test reads it whole and compares the
     * downloaded copy with it byte for byte.
     */
    private final File served = new File("target/resources.ap_");
    /**
     * Kept so tearDown can destroy it; open builds one only when it is still null, so calls within
     * one test share it.
     */
    private ActivityController<? extends Activity> activity;

    @Before
    public void setUp() {
        // ServerStandIn's fields are static, so the download file is reset here in case an earlier
        // test class left another.
        TestSupport.startServer();
        ServerStandIn.downloadFile = served;
        // FileProvider keeps the files dir of the first test that used it; each test has its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void tearDown() {
        // These statics outlive a test: without the reset, a rate limit or init reply would leak
        // into the next test.
        ServerStandIn.initData = null;
        ServerStandIn.downloadFile = served;
        ServerStandIn.downloadRate = 0;
        // Null for tests that never started an activity.
        if (activity != null) {
            activity.destroy();
        }
    }

    /**
     * Makes the given type and subtype the connected active network; on mobile LTE the dialog asks
     * before downloading, while on Wi-Fi (see open) a click starts the download directly.
     */
    private void network(int type, int subtype) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The dialog's one button, found by id name; its label is the download state the tests check.
     */
    private static Button button(Dialog dialog) {
        return find(dialog.getWindow().getDecorView(), "ls_btn_dialog_update");
    }

    /**
     * Polls through waitFor, which runs the main looper between checks, because the download moves
     * on asynchronously; it fails after 10 s.
     */
    private static void waitLabel(Dialog dialog, String label) {
        waitFor(() -> label.contentEquals(button(dialog).getText()));
    }

    /**
     * Each call consumes intents from the started-activity queue and skips any that are not
     * ACTION_VIEW, so a second call returns null unless another view intent was started meanwhile.
     */
    private static Intent installIntent() {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void initReplyOpensTheUpdateThatDownloadsVerifiesAndInstalls() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        byte[] apk = Files.readAllBytes(served.toPath());
        // Half the file, left by an earlier download that broke off: the download goes on from there.
        File kept = new File(app.getFilesDir(), "update_1.0.1.apk");
        // Writes the first half with integer division; a 1001-byte file leaves 500 bytes behind.
        try (FileOutputStream out = new FileOutputStream(kept)) {
            out.write(apk, 0, apk.length / 2);
        }
        // Version 1.0.1 matches the kept file's name; force 0 makes the update optional.
        ServerStandIn.initData = new JSONObject().put("update", new JSONObject().put("version", "1.0.1")
                .put("msg", "修复了一些问题").put("url", ServerStandIn.url(ServerStandIn.DOWNLOAD_PATH)).put("force", 0));
        activity = TestSupport.startGame();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(findText(update.getWindow().getDecorView(), "修复了一些问题") != null);

        // On mobile data it asks first; stop (on a slow network, so the stop comes mid-way) and start again.
        ServerStandIn.downloadRate = 2048;
        button(update).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof MobileDataDialog);
        find(ask.getWindow().getDecorView(), "ls_btn_mobile_data_confirm").performClick();
        // Confirming closes the question and starts the download at once, so the label is already
        // the pause label.
        assertFalse(ask.isShowing());
        assertEquals("暂停下载", button(update).getText().toString());
        button(update).performClick();
        // The pause takes effect asynchronously, hence the wait for the start label.
        waitLabel(update, "开始下载");
        ServerStandIn.downloadRate = 0;
        button(update).performClick();
        // The same dialog is still the latest, so no second mobile-data question was shown.
        assertTrue("one confirmation is enough", ShadowDialog.getLatestDialog() == ask);

        waitFor(() -> installIntent() != null);
        assertEquals("立即安装", button(update).getText().toString());
        // The whole file matches, so the download went on from the half already kept rather than
        // leaving a partial copy.
        assertArrayEquals(apk, Files.readAllBytes(kept.toPath()));
        assertEquals(100, ((ProgressBar) find(update.getWindow().getDecorView(), "ls_progressbar")).getProgress());
        assertEquals("100%", ((TextView) find(update.getWindow().getDecorView(), "ls_update_progress_speed")).getText().toString());
        // Done and total sizes both use UpdateDialog's own formatting, so they show the same text.
        String size = UpdateDialog.formatSize(apk.length);
        assertEquals(size + "/" + size, ((TextView) find(update.getWindow().getDecorView(), "ls_update_progress_size")).getText().toString());
        // The finished length is stored under the file's name in update_pref.
        assertEquals(apk.length, app.getSharedPreferences("update_pref", 0).getLong(kept.getName(), 0));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        update.dismiss();
        activity.destroy();

        // The next start finds the finished file and goes straight to its install.
        activity = TestSupport.startGame();
        // The second start asks for no click: the kept file is found and its install is started.
        waitFor(() -> installIntent() != null);
    }

    /**
     * Uses Wi-Fi so no mobile-data question appears, and deletes rule.apk so no file from an
     * earlier call in the same test counts as finished.
     */
    private Dialog open(boolean force, String url) {
        network(ConnectivityManager.TYPE_WIFI, 0);
        if (activity == null) {
            activity = Robolectric.buildActivity(Activity.class).setup();
        }
        File file = new File(app.getFilesDir(), "rule.apk");
        file.delete();
        Dialog dialog = new UpdateDialog(activity.get(), force, "msg", url, false, file);
        dialog.show();
        return dialog;
    }

    @Test
    public void emptyRefusedOrWrongDownloadFailsAndRestarts() throws Exception {
        // A zero-byte download must end in the failure toast and the restart label.
        File empty = File.createTempFile("empty", ".apk");
        ServerStandIn.downloadFile = empty;
        Dialog dialog = open(false, ServerStandIn.url(ServerStandIn.DOWNLOAD_PATH));
        button(dialog).performClick();
        waitLabel(dialog, "重新下载");
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());

        // A refused request (404) is not a network error: it offers restart too.
        ServerStandIn.downloadFile = new File("target/none");
        button(dialog).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("下载失败："));
        waitLabel(dialog, "重新下载");

        // A file that is no APK fails its check: no install.
        Files.write(empty.toPath(), "not an apk".getBytes());
        ServerStandIn.downloadFile = empty;
        button(dialog).performClick();
        // Waits for the button to be enabled as well, so the next click is not made while the
        // failed check is still finishing.
        waitFor(() -> "重新下载".contentEquals(button(dialog).getText()) && button(dialog).isEnabled());
        assertEquals(null, installIntent());
        ServerStandIn.downloadFile = served;
        // After three failures a good file still downloads and installs, so restart really starts
        // over.
        button(dialog).performClick();
        waitFor(() -> installIntent() != null);
    }

    @Test
    public void networkErrorGoesBackToStart() {
        // Nothing answers at this address, so the download fails with a network error, which leads
        // back to the start label rather than the restart one.
        Dialog dialog = open(false, "http://127.0.0.1:1/update.apk");
        button(dialog).performClick();
        // The label changes synchronously on the click, before the failure arrives.
        assertEquals("暂停下载", button(dialog).getText().toString());
        waitLabel(dialog, "开始下载");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载失败："));
    }

    @Test
    public void forcedUpdateCannotBeClosed() {
        // The empty URL is never fetched: only closing is tried here.
        Dialog dialog = open(true, "");
        find(dialog.getWindow().getDecorView(), "ls_img_dialog_close").performClick();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals("请更新到新版本后再进入游戏", ShadowToast.getTextOfLatestToast());

        // Reuses the activity from the forced case; without force, the close image dismisses the
        // dialog.
        Dialog optional = open(false, "");
        find(optional.getWindow().getDecorView(), "ls_img_dialog_close").performClick();
        assertFalse(optional.isShowing());
    }
}
