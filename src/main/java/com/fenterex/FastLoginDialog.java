/*
 * Shows a small dialog at the top of the screen that logs in with a stored account and password on
 * its own, with no tap needed. All work runs through handler messages. Message 3, queued 1500 ms
 * after show(), checks the credentials and the network and then starts the login with a
 * LoginCallback. That callback posts 1 on success or 2 on failure. Message 1 closes the dialog and
 * either opens the bind-info screen or reports the token. Message 2 closes it and opens the manual
 * login screen. The caller must set account and password before show(). While changeAccountButton
 * is enabled, the dialog is still waiting for a result.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.activitys.LSBindInfoActivity;

/**
 * 从顶部弹出的快速登录提示窗，自动执行登录，无需点击
 */
public final class FastLoginDialog extends Dialog implements View.OnClickListener {

    /**
     * Resource format string that takes the account and a status text (logging or success). The
     * result is rendered as HTML.
     */
    final String tipsFormat;

    /**
     * Read only when message 3 runs, so these can be set any time before that, normally before
     * show().
     */
    public String account;
    public String password;

    /**
     * Set in show(). LoginCallback subtracts it from the current time to keep the dialog visible
     * for at least displayDuration.
     */
    long startTime;

    private View contentView;
    TextView tipsText;
    /**
     * Its enabled state doubles as an active flag. LoginCallback drops a reply once it is
     * disabled, and back presses only act while it is enabled.
     */
    View changeAccountButton;

    /**
     * Minimum visible time in milliseconds, counted from show(). For example, a success at 1800 ms
     * delays message 1 by 1200 ms.
     */
    long displayDuration = 3000;
    private final String loggingText;
    final String successText;
    /**
     * Runs on the main looper so dialog and UI calls happen on the main thread. Message 1 handles
     * success, 2 falls back to manual login, and 3 starts the login.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Disabled before dismissing so that any reply or back press arriving later is
                    // ignored.
                    if (changeAccountButton != null) changeAccountButton.setEnabled(false);
                    FastLoginDialog.this.dismiss();

                    //执行登录结果回调
                    if (SdkGlobals.needBindPhone || SdkGlobals.needRealName || SdkGlobals.bindChoice) {
                        getContext().startActivity(LSBindInfoActivity.createIntent(getContext()));
                    } else {
                        CoreData.getInstance().getListener().login(0, CoreData.getInstance().getUser().getToken());
                    }

                    break;

                case 2:
                    if (changeAccountButton != null) changeAccountButton.setEnabled(false);
                    FastLoginDialog.this.dismiss();

                    IntentNavigator.openLoginRegister(getContext(), 1);
                    break;

                case 3:
                    final Context context = getContext();
                    final String loginAccount = account;
                    final String loginPassword = password;
                    // Empty credentials end the attempt with a toast, then fall back to manual
                    // login after 300 ms.
                    if ("".equals(loginAccount) || "".equals(loginPassword)) {
                        ToastUtil.toast(context, "登录出了点小差错，请尝试重新登录");
                        handler.sendEmptyMessageDelayed(2, 300);
                        return;
                    }
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        ToastUtil.toast(context, "网络连接异常,请稍后重试!");
                        handler.sendEmptyMessageDelayed(2, 300);
                        return;
                    } else {
                        // The login is asynchronous. Its reply comes to LoginCallback, which holds
                        // copies of the credentials read above.
                        BindNetwork.showLoading();
                        BindNetwork.login(context, loginAccount, loginPassword, false, new LoginCallback(FastLoginDialog.this, context, loginAccount, loginPassword));
                    }
                    break;
            }
        }
    };

    public FastLoginDialog(Context context) {
        super(context, ResourceHelper.getIdentifier(context, "style", "LSDialog.Animation.TopIn"));
        loggingText = ResourceHelper.getString(context, "ls_logging");
        successText = ResourceHelper.getString(context, "ls_login_successful");
        // Reads the format through getContext(), which is valid only after the super constructor
        // has run.
        tipsFormat = ResourceHelper.getString(getContext(), "ls_fast_login_tips");
    }

    /**
     * 兼容低版本的Html解析（API24及以上使用带flags参数的重载）
     */
    static Spanned fromHtml(String s) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(s);
    }

    /**
     * Resolves the view id by name. This works only after onCreate has inflated contentView.
     */
    private <T extends View> T findView(String name) {
        return contentView.findViewById(ResourceHelper.getIdentifier(getContext(), "id", name));
    }

    @Override
    public void onBackPressed() {
        // Back acts like tapping change-account only while a login is still pending. The super
        // call then handles the back press as usual.
        if (changeAccountButton != null && changeAccountButton.isEnabled()) {
            changeAccountButton.callOnClick();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == changeAccountButton) {
            changeAccountButton.setEnabled(false);
            // Clearing every message cancels a queued login start (3) as well as any queued result
            // handling (1 or 2).
            handler.removeCallbacksAndMessages(null);

            FastLoginDialog.this.dismiss();

            IntentNavigator.openLoginRegister(getContext(), 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);

        contentView = View.inflate(getContext(), ResourceHelper.getIdentifier(getContext(), "layout", "ls_view_fast_login"), null);

        tipsText = findView("ls_text_fastlogin_tips");

        changeAccountButton = findView("ls_btn_fastlogin_change_account");
        changeAccountButton.setOnClickListener(this);

        // The content is 350 dp by 44 dp with a 55 dp top margin. The window is sized to 44 + 55
        // dp tall, so the bar sits 55 dp below the top edge.
        int w = ActivityUtils.dpToPx(getContext(), 350.0F);
        int btnHeight = ActivityUtils.dpToPx(getContext(), 44.0F);
        int topMargin = ActivityUtils.dpToPx(getContext(), 55.0F);
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(w, btnHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        contentLp.topMargin = topMargin;

        setContentView(contentView, contentLp);

        final Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            window.setLayout(w, btnHeight + topMargin);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing pending messages here stops a login start or screen change after the window is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void show() {
        // Recorded before message 3 is queued, so its 1500 ms delay counts toward displayDuration.
        startTime = System.currentTimeMillis();

        // Fullscreen is on only around super.show(). The system bars are hidden once the window is
        // shown.
        WindowUtil.enableFullscreen(getWindow());
        super.show();
        WindowUtil.hideSystemBars(getWindow());
        WindowUtil.disableFullscreen(getWindow());

        handler.sendEmptyMessageDelayed(3, 1500);

        // Enabled again on every show, so a reused dialog accepts replies once more.
        if (changeAccountButton != null) changeAccountButton.setEnabled(true);
        if (tipsText != null) {
            // On the first show, super.show() has already run onCreate, so tipsText is set by this
            // point.
            tipsText.setText(fromHtml(String.format(tipsFormat, account, loggingText)));
        }
    }
}
