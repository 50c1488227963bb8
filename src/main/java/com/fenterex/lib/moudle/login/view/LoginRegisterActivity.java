/*
 * Hosts the login and registration pages in one Activity, swapping page views inside a single
 * content layout. onCreate takes the first page number from an intent extra, with 4 as the
 * default. showPage then replaces the layout's child, optionally slides the new page in, and
 * records the number in viewState, which onBackPressed checks. Page 3 saves a screenshot of
 * itself; on newer Android versions it first asks for storage permission and finishes that work in
 * onRequestPermissionsResult. dispatchTouchEvent also watches for a held four-finger vertical
 * swipe that opens an exit dialog.
 */
package com.fenterex.lib.moudle.login.view;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.fenterex.lib.CoreData;
import com.fenterex.LoginPhonePresenter;
import com.fenterex.LoginFormHolder;
import com.fenterex.LoginRegisterView;
import com.fenterex.LoginViewHolder;
import com.fenterex.VerifyCodeView;
import com.fenterex.ActivityUtils;
import com.fenterex.LoginPanel;
import com.fenterex.LoginByPhoneView;
import com.fenterex.SecondaryPageView;
import com.fenterex.SdkGlobals;
import com.fenterex.ScreenshotSaver;
import com.fenterex.PreferenceHelper;
import com.fenterex.ExitDialog;
import com.fenterex.ResourceHelper;

import java.util.Arrays;

public class LoginRegisterActivity extends Activity {

    /**
     * Intent extra key naming the first page; page 4 reads it again to decide whether its back
     * control shows.
     */
    public static String VIEW_STATE_KEY = "view_state";
    public ViewGroup contentLayout;
    /**
     * Copied into the phone-registration page only when that page is first created.
     */
    public String phone;
    private LoginRegisterView registerView;
    private SecondaryPageView secondaryPageView;
    public VerifyCodeView phoneRegisterView;
    public RegisterSuccessView registerSuccessView;
    private LoginByPhoneView loginView;
    Animation animation;
    /**
     * Last page number passed to showPage; when it is 3 the back key does nothing.
     */
    private int viewState;

    private ExitDialog exitDialog;
    private long touchDownTime;
    /**
     * Largest number of fingers seen since the last ACTION_UP; a value above 4 rules out the
     * gesture until all fingers lift.
     */
    private int maxPointerCount;
    /**
     * Y position of each of four fingers when the fourth went down; 0 in slot 0 means no start has
     * been recorded yet.
     */
    private float[] touchStartY = {0, 0, 0, 0};
    /**
     * Minimum vertical travel per finger, in the pixel units MotionEvent.getY reports.
     */
    private int swipeThreshold = 500;

    /**
     * Slide animations are built on first use and then reused, so they keep the width measured at
     * that moment.
     */
    private TranslateAnimation slideInFromRight;
    private TranslateAnimation slideInFromLeft;


    /**
     * Sees every touch before the views do. The gesture counts only if exactly four fingers were
     * down, more than 3000 ms passed before one of them lifts, and each finger moved more than
     * swipeThreshold vertically. When it counts, the exit dialog is shown and the event is
     * consumed; all other events pass to the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        int pointerCount = ev.getPointerCount();


        if (maxPointerCount < pointerCount)
            maxPointerCount = pointerCount;

        switch (ev.getActionMasked()) {

            case MotionEvent.ACTION_UP:

                // 手指全部抬起
                if (pointerCount == 1 ) {
                    // The final ACTION_UP still counts the lifting finger, so 1 means the screen
                    // is now empty and tracking resets for the next gesture.
                    maxPointerCount = 0;
                    Arrays.fill(touchStartY, 0);
                }

                break;
            // 多指 触屏
            case MotionEvent.ACTION_POINTER_DOWN:

                // Runs when the fourth finger lands. A fifth finger at any point lifts
                // maxPointerCount above 4 and rules the gesture out. The slot-0 check keeps the
                // first recorded start.
                if (maxPointerCount <= 4 && pointerCount == 4 && touchStartY[0] == 0) {
                    touchDownTime = System.currentTimeMillis();
                    try {
                        for (int i = 0; i < 4; i++) {
                            // Pointer indexes 0 to 3 are the four fingers down at this moment.
                            touchStartY[i] = ev.getY(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                try {
                    // ACTION_POINTER_UP still counts the lifting finger, so 4 means the first of
                    // the four is lifting. Example: fingers that go down at y=300 and are at y=900
                    // when one lifts 3.5 s later have moved 600 px, which is above 500, so the
                    // dialog opens.
                    if (maxPointerCount <= 4 && pointerCount == 4 && System.currentTimeMillis() - touchDownTime > 3000) {
                        // Set before the distance test, so a failed attempt also waits for every
                        // finger to lift before another can start.
                        maxPointerCount = 5;
                        boolean swiped[] = {false, false, false, false};
                        for (int i = 3; i >= 0; i--) {
                            swiped[i] = Math.abs(ev.getY(i) - touchStartY[i]) > swipeThreshold;
                        }

                        if (swiped[0] && swiped[1] && swiped[2] && swiped[3]) {

                            // The dialog is created once and reused, and the isShowing check keeps
                            // a repeat swipe from showing it twice.
                            if (exitDialog == null) {
                                exitDialog = new ExitDialog(this);
                            }
                            if (!exitDialog.isShowing()) {
                                exitDialog.show();
                            }

                            // Returning true consumes this event, so the views never receive it.
                            return true;
                        }
                    }

                } catch (Exception e) {
                    // getY with an index no longer present can throw; the error is logged and the
                    // event is still dispatched normally.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);//关闭动画
    }

    @Override
    public void onBackPressed() {
        // The register-success page cannot be left with the back key; the press is swallowed.
        if (viewState == 3) {
            return;
        }
        // On any other page, back means cancelling login: the listener is told first, then the
        // Activity closes.
        CoreData.getInstance().getListener().login(205, "取消登录");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "layout", "ls_activity_login"));
        // Touches outside the window do not close it.
        setFinishOnTouchOutside(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout = (ViewGroup) findViewById(ResourceHelper.getIdentifier(this, "id", "ls_layout_login_register_content"));
        // Without the extra, page 4 opens. Animation type 0 shows the first page without a slide.
        viewState = getIntent().getIntExtra(VIEW_STATE_KEY, 4);
        showPage(viewState, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the verification-code countdown so it does not keep running after the Activity is
        // destroyed.
        if (phoneRegisterView != null) {
            if (phoneRegisterView.countDownTimer != null) {
                phoneRegisterView.countDownTimer.cancel();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Matches the request code used by page 3, so only that request is handled here.
        if (requestCode == 4387) {
            try {
                TextView tips = (TextView) registerSuccessView.findViewById(ResourceHelper.getIdentifier(this, "id", "ls_tv_register_suc_tips"));
                // An empty grantResults array or a null success view throws here; the catch logs
                // it and leaves the tips text as it was.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // When permission is granted, runs the same steps page 3 runs when permission
                    // is already held.
                    ScreenshotSaver.saveScreenshot(this, registerSuccessView);
                    tips.setText(getString(ResourceHelper.getIdentifier(this, "string", "ls_str_register_suc_tis")));
                    registerSuccessView.startCountDown();
                } else {
                    // The two-argument Html.fromHtml exists only from API 24 (N), so older systems
                    // use the one-argument form.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        tips.setText(Html.fromHtml(getString(ResourceHelper.getIdentifier(this, "string", "ls_str_register_suc_noprmisstion_tis"))));
                    } else {
                        tips.setText(Html.fromHtml(getString(ResourceHelper.getIdentifier(this, "string", "ls_str_register_suc_noprmisstion_tis")), Html.FROM_HTML_MODE_LEGACY));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a password reset, copies the account and password saved in preferences into the
        // register page. The flag is then cleared so this runs once per reset, even when that page
        // was never built.
        if (SdkGlobals.passwordReset) {
            if (registerView != null) {
                String accountName = PreferenceHelper.getLoginAccount(this);
                String savedPwd = PreferenceHelper.getLoginPwd(this);
                registerView.accountText.setText(accountName);
                registerView.accountName = accountName;
                registerView.savedPassword = savedPwd;
            }
            SdkGlobals.passwordReset = false;
        }
    }

    /**
     * 界面切换
     *
     * @param newViewState
     */
    public final void showPage(int newViewState, int animationType) {
        // Null until onCreate finds the layout, so calls made before that do nothing.
        if (contentLayout == null) {
            return;
        }
        int width = contentLayout.getWidth();
        // Width is 0 before the first layout pass, as on the call from onCreate, so the screen
        // width is used instead.
        if (width == 0) {
            width = ActivityUtils.getInstance().getScreenWidth(this);
        }

        // Only one page is attached at a time; the old one is removed before the new one is added.
        contentLayout.removeAllViews();
        switch (animationType) {
            case 1:
                if (slideInFromRight == null) {
                    // Type 1 starts one full width to the right and slides to 0 in 200 ms; with a
                    // width of 1080 it starts at x=1080. Type 2 mirrors this from -width. Any
                    // other type shows the page without animation.
                    slideInFromRight = new TranslateAnimation(width, 0f, 0f, 0f);
                    slideInFromRight.setDuration(200);
                }
                animation = slideInFromRight;
                break;
            case 2:
                if (slideInFromLeft == null) {
                    slideInFromLeft = new TranslateAnimation(-width, 0f, 0f, 0f);
                    slideInFromLeft.setDuration(200);
                }
                animation = slideInFromLeft;
                break;
            default:
                animation = null;
                break;
        }

        switch (newViewState) {
            case 1:
                // Page 1 is rebuilt on every visit; the other pages are built once and reused with
                // their state.
                registerView = new LoginRegisterView(this);
                registerView.setPresenter(new LoginViewHolder(this, this));
                contentLayout.addView(registerView);
                if (animation != null) {
                    registerView.startAnimation(animation);
                }
                break;

            case 3://注册成功提示页
                if (registerSuccessView == null) {
                    registerSuccessView = new RegisterSuccessView(this);
                }
                contentLayout.addView(registerSuccessView);
                // Posted so the screenshot is taken after the view is attached and laid out.
                registerSuccessView.post(new Runnable() {
                    @Override
                    public void run() {
                        // From API 23 (M), writing storage needs a runtime grant. Without it the
                        // work stops here and continues in onRequestPermissionsResult.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4387);
                            return;
                        }
                        try {
                            ScreenshotSaver.saveScreenshot(LoginRegisterActivity.this, registerSuccessView);
                            TextView text = (TextView) registerSuccessView.findViewById(ResourceHelper.getIdentifier(LoginRegisterActivity.this, "id", "ls_tv_register_suc_tips"));
                            text.setText(getString(ResourceHelper.getIdentifier(LoginRegisterActivity.this, "string", "ls_str_register_suc_tis")));
                            registerSuccessView.startCountDown();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                if (animation != null) {
                    registerSuccessView.startAnimation(animation);
                }
                break;
            case 5://二级菜单
                if (secondaryPageView == null) {
                    secondaryPageView = new SecondaryPageView(this);
                    secondaryPageView.setPresenter(new LoginFormHolder(this));
                }
                contentLayout.addView(secondaryPageView);
                if (animation != null) {
                    secondaryPageView.startAnimation(animation);
                }
                break;
            case 4:
                if (loginView == null) {
                    loginView = new LoginByPhoneView(this);
                    loginView.setPresenter(new LoginPhonePresenter(this));
                }
                // The back control shows only when the Activity was opened on page 1, judged by
                // the launch extra rather than the previous page.
                loginView.setBackVisible(getIntent().getIntExtra(VIEW_STATE_KEY, 4) == 1);
                contentLayout.addView(loginView);
                if (animation != null) {
                    loginView.startAnimation(animation);
                }
                break;
            case 6://手机注册
                if (phoneRegisterView == null) {
                    phoneRegisterView = new VerifyCodeView(this);
                    // Later changes to phone do not reach a page that already exists.
                    if (!TextUtils.isEmpty(phone)) {
                        phoneRegisterView.setPhone(phone);
                    }
                    phoneRegisterView.setPresenter(new LoginPanel(this));
                }
                contentLayout.addView(phoneRegisterView);
                if (animation != null) {
                    phoneRegisterView.startAnimation(animation);
                }
                break;
        }

        // Updated even for a number that matches no case, which leaves the layout empty.
        viewState = newViewState;
    }

}
