/*
 * Drives the SDK's floating button, floating menu and welfare ball inside Robolectric, checking
 * real window-manager state. Each test starts from a bare full-screen activity that startGame
 * registers with CoreData. Tests reach the floating views by scanning the attached windows with
 * inWindow, and read where a window sits from its ViewRootImpl attributes with windowX. The button
 * only appears through the register page's enter button (showFloatButton). Menu pages are judged
 * by the last URL the shadowed web view loaded. Static SDK state such as SdkGlobals flags,
 * FloatMenuActivity.selectedTab and GameCore.sdkapi is set explicitly wherever a test depends on
 * it.
 */
package com.alnenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.fenterex.AgreementType;
import com.fenterex.FloatButtonView;
import com.fenterex.FloatWelfareView;
import com.fenterex.FloatWindowHolder;
import com.fenterex.NoticeDialog3;
import com.fenterex.SdkGlobals;
import com.fenterex.UrlConfig;
import com.fenterex.WindowHelper;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.platform.CorePlatform;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.moudle.login.view.popview.FloatMenuActivity;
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

import java.lang.reflect.Method;

/** GUIDE jobs 9 (float button and menu) and 10 (float welfare ball). */
@RunWith(RobolectricTestRunner.class)
public class FloatJobsTest {
    /**
     * Host activity the SDK attaches its floating windows to; rebuilt before every test.
     */
    private Activity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The ball test expects its window y to follow the finger with no offset, which it asserts
        // for a full-screen window without a cutout, so the flag must be set before any SDK view
        // is shown.
        game.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // SDK code that adds float windows or starts the menu uses this registered activity as its
        // context.
        CoreData.getInstance().refreshSDKActivity(game);
    }

    /**
     * Returns the first attached window root of the given type, or null when none is attached; the
     * ball test relies on the null to prove the ball was removed.
     */
    private static <T extends View> T inWindow(Class<T> type) {
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** Where the window manager has the view's window now. */
    private static int windowX(View view) {
        // The cast holds only while the view is attached as a window root; mWindowAttributes is
        // the layout the manager last applied, so it reflects every position update the SDK made.
        return ((ViewRootImpl) view.getParent()).mWindowAttributes.x;
    }

    private FloatButtonView showFloatButton() {
        // All three flags are forced to false before the page is built, so the enter click does
        // not depend on values left by earlier tests.
        SdkGlobals.needBindPhone = SdkGlobals.needRealName = SdkGlobals.bindChoice = false;
        // View state 3 is the page that shows the enter button.
        Intent intent = new Intent(game, LoginRegisterActivity.class).putExtra(LoginRegisterActivity.VIEW_STATE_KEY, 3);
        ActivityController<LoginRegisterActivity> page = Robolectric.buildActivity(LoginRegisterActivity.class, intent).setup();
        TestSupport.find(page.get().getWindow().getDecorView(), "ls_btn_enter_game").performClick();
        // The page is destroyed before the search, so finding the button proves it lives in its
        // own window and not inside the page.
        page.destroy();
        return inWindow(FloatButtonView.class);
    }

    private ActivityController<FloatMenuActivity> openMenu() {
        // key_url names the page the menu's web view loads; the tap test shows the button passes
        // loginRedirectUrl the same way.
        Intent intent = new Intent(game, FloatMenuActivity.class).putExtra("key_url", AgreementType.loginRedirectUrl);
        return Robolectric.buildActivity(FloatMenuActivity.class, intent).setup();
    }

    private static String loaded(Activity menu) {
        // Loads are posted, so the looper runs 300 ms before the last loaded URL is read.
        TestSupport.idleFor(300);
        ProgressWebView web = TestSupport.find(menu.getWindow().getDecorView(), "ls_webview_common_my");
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void floatButtonShowsAfterRegisterOpensTheMenuAtTheFirstTapAndDragsDocks() {
        FloatButtonView button = showFloatButton();
        assertNotNull("the register page's enter button shows the float button", button);
        View logo = TestSupport.find(button, "ls_float_img_small_logo");
        // DOWN and UP at one point with no MOVE count as a tap, which starts the menu; startNext
        // builds the activity from the next started intent.
        TestSupport.touch(logo, MotionEvent.ACTION_DOWN, 30, 100);
        TestSupport.touch(logo, MotionEvent.ACTION_UP, 30, 100);
        ActivityController<FloatMenuActivity> menu = TestSupport.startNext(FloatMenuActivity.class);
        assertEquals(AgreementType.loginRedirectUrl, menu.get().getIntent().getStringExtra("key_url"));
        menu.destroy();
        // The button hides while the menu is up.
        assertEquals(View.GONE, button.getVisibility());
        // Resume shows the button again here only with a user set and a platform object in sdkapi;
        // sdkapi is nulled straight after so no later test sees this instance.
        CoreData.getInstance().setUser(new CoreData.User());
        GameCore.sdkapi = new CorePlatform(game, null, null);
        LSCore.getInstance().onResume();
        GameCore.sdkapi = null;
        assertEquals("back in the game, the button shows again", View.VISIBLE, button.getVisibility());

        // The drag keeps the finger's offset inside the view: DOWN at x 10 then MOVE to right puts
        // the window at right - 10, so with a width of 400, right is 300 and the window moves to
        // 290.
        int right = WindowHelper.screenWidth * 3 / 4;
        TestSupport.touch(logo, MotionEvent.ACTION_DOWN, 10, 100);
        TestSupport.touch(logo, MotionEvent.ACTION_MOVE, right, 200);
        assertEquals(right - 10, windowX(button));
        TestSupport.touch(logo, MotionEvent.ACTION_UP, right, 200);
        // Released right of the middle, the window x is set to the full screen width.
        assertEquals("released right of the middle, it docks right", WindowHelper.screenWidth, windowX(button));
    }

    @Test
    public void floatButtonDocksToTheNearerEdge() {
        FloatButtonView button = showFloatButton();
        View logo = TestSupport.find(button, "ls_float_img_small_logo");
        // With a width of 400, left is 180: the drag starts at 300 and ends 20 px left of the
        // middle, so the release docks the window at x 0.
        int left = WindowHelper.screenWidth / 2 - 20;
        TestSupport.touch(logo, MotionEvent.ACTION_DOWN, WindowHelper.screenWidth * 3 / 4, 100);
        TestSupport.touch(logo, MotionEvent.ACTION_MOVE, left, 200);
        TestSupport.touch(logo, MotionEvent.ACTION_UP, left, 200);
        assertEquals("released just left of the middle, it docks left", 0, windowX(button));
    }

    @Test
    public void floatMenuTabsLoadTheirPagesAndBackWalksTheHistory() {
        // selectedTab is static and a menu reopens on it, so it is reset before the first open.
        FloatMenuActivity.selectedTab = FloatMenuActivity.TAB_USER;
        ActivityController<FloatMenuActivity> menu = openMenu();
        Activity activity = menu.get();
        // A non-empty URL keeps the next equality from passing on two empty values.
        assertFalse(AgreementType.loginRedirectUrl.isEmpty());
        assertEquals(AgreementType.loginRedirectUrl, loaded(activity));

        ProgressWebView web = TestSupport.find(activity.getWindow().getDecorView(), "ls_webview_common_my");
        // Two history entries let the first Back step back to the base URL without finishing; the
        // second Back finds no history and closes the menu.
        shadowOf(web).pushEntryToHistory(AgreementType.loginRedirectUrl);
        shadowOf(web).pushEntryToHistory(AgreementType.loginRedirectUrl + "#detail");
        activity.onBackPressed();
        assertEquals(AgreementType.loginRedirectUrl, web.getOriginalUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue("no page left: Back closes the menu", activity.isFinishing());

        menu = openMenu();
        View root = menu.get().getWindow().getDecorView();
        // Each tab click loads its own URL; the check on the next lines makes sure giftUrl and
        // moreUrl differ, so a tab switch is really seen.
        TestSupport.find(root, "ls_layout_float_menu_gift").performClick();
        assertEquals(UrlConfig.giftUrl, loaded(menu.get()));
        TestSupport.find(root, "ls_layout_float_menu_more").performClick();
        assertEquals(UrlConfig.moreUrl, loaded(menu.get()));
        assertFalse(UrlConfig.giftUrl.isEmpty() || UrlConfig.giftUrl.equals(UrlConfig.moreUrl));
        menu.destroy();
    }

    @Test
    public void floatMenuReopensOnTheLastTab() {
        FloatMenuActivity.selectedTab = FloatMenuActivity.TAB_USER;
        ActivityController<FloatMenuActivity> menu = openMenu();
        // Picking the gift tab stores it in the static selectedTab, so the new menu opened after
        // this one is destroyed loads giftUrl first.
        TestSupport.find(menu.get().getWindow().getDecorView(), "ls_layout_float_menu_gift").performClick();
        menu.get().finish();
        menu.destroy();

        menu = openMenu();
        assertEquals(UrlConfig.giftUrl, loaded(menu.get()));
        menu.destroy();
    }

    @Test
    public void floatBallFromInitShowsItsNoticeSetsTheRedPointAndGoesOnDestroy() throws Exception {
        String page = "http://pages.test/ball";
        // The init reply carries one ball page, ball_switch 1 and ball_half_hide 1; applyInit
        // returns once the holder has a float view.
        TestSupport.applyInit(game, new JSONObject().put("config", new JSONObject().put("ball", new JSONArray().put(page)))
                .put("ball_switch", 1).put("ball_half_hide", 1), () -> FloatWindowHolder.getInstance().floatView != null);
        FloatWindowHolder holder = FloatWindowHolder.getInstance();
        FloatWelfareView ball = inWindow(FloatWelfareView.class);
        // assertSame proves the holder's view is the very view attached to the window manager.
        assertSame("the ball is in the window", holder.floatView, ball);
        TestSupport.idleFor(100);
        // A 100 px drag from y 300 to 400 is expected to leave the window at y 100, with no
        // status-bar or cutout offset subtracted.
        TestSupport.touch(ball, MotionEvent.ACTION_DOWN, 5, 300);
        TestSupport.touch(ball, MotionEvent.ACTION_MOVE, 5, 400);
        assertEquals("full screen without a cutout, the ball stays under the finger", 100,
                ((ViewRootImpl) ball.getParent()).mWindowAttributes.y);
        TestSupport.touch(ball, MotionEvent.ACTION_UP, 5, 400);

        // A tap opens the notice; 3500 ms of idling lets the delayed dialog show and the half-hide
        // move the ball to a negative x at the left edge.
        TestSupport.touch(ball, MotionEvent.ACTION_DOWN, 5, 300);
        TestSupport.touch(ball, MotionEvent.ACTION_UP, 5, 300);
        TestSupport.idleFor(3500);
        NoticeDialog3 notice = (NoticeDialog3) ShadowDialog.getLatestDialog();
        assertTrue("a tap shows the ball's notice page", notice.isShowing());
        assertEquals(page, shadowOf(notice.webView).getLastLoadedUrl());
        assertTrue("half hidden at the left edge", windowX(ball) < 0);

        // The notice page's JavaScript bridge is registered as "mengyou"; redPointImageIsIcon is
        // called by reflection with setAccessible because it is not public.
        Object bridge = shadowOf(notice.webView).getJavascriptInterface("mengyou");
        Method redPoint = bridge.getClass().getDeclaredMethod("redPointImageIsIcon", int.class);
        redPoint.setAccessible(true);
        View point = TestSupport.find(ball, "ls_float_welfare_red_point");
        // The table shows 1 shows the point, 0 hides it, and 2 leaves it as it was: 2 after 1
        // stays VISIBLE, 2 after 0 stays GONE.
        int[] values = {1, 2, 0, 2};
        int[] expected = {View.VISIBLE, View.VISIBLE, View.GONE, View.GONE};
        for (int i = 0; i < values.length; i++) {
            redPoint.invoke(bridge, values[i]);
            // Bridge calls post their view change, so the looper runs briefly before each check.
            TestSupport.idleFor(10);
            assertEquals("page value " + values[i], expected[i], point.getVisibility());
        }

        notice.dismiss();
        TestSupport.idleFor(100);
        // Dismissing the notice moves the half-hidden ball back to x 0.
        assertEquals("dismissal brings the ball back on screen", 0, windowX(ball));
        assertNotNull("the page stays for the next tap", shadowOf(notice.webView).getJavascriptInterface("mengyou"));

        // Destroy clears the holder and removes the ball's window, which the two null checks
        // confirm.
        LSCore.getInstance().onDestroy();
        assertNull(holder.floatView);
        assertNull(inWindow(FloatWelfareView.class));
    }
}
