/*
 * Screen for entering a four-digit SMS code sent to a phone number during login. Each time the
 * view is attached, a 60-second countdown starts with the retry button disabled. When the
 * countdown ends, the button becomes a resend action that asks LoginManager for a new code. A
 * complete code is handed to the LoginPanel presenter to register. The view clears its input and
 * error text when it is detached, and it relies on setPresenter being called before any click or
 * completed input.
 */
package com.fenterex;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.fenterex.lib.http.Callback;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.weidgets.CodeEditView;

import org.json.JSONObject;

public final class VerifyCodeView extends BaseLayoutView {

    private String phone;
    private View qaButton;
    private View backButton;
    private TextView phoneText;
    private TextView errorTips;
    private TextView retryButton;
    private CodeEditView codeEditView;
    private LoginPanel presenter;
    /**
     * Created lazily on first attach and reused, so it is null only before the view has first been
     * attached.
     */
    public CountDownTimer countDownTimer;

    public VerifyCodeView(final Context context) {
        super(context, "ls_view_verify_code");
    }

    /**
     * Reads the remaining seconds back from the button label by dropping its last character. For
     * example, "42s" gives 42. The retry text after the timer finishes is not a number, so parsing
     * fails and 0 is returned, as it is when no timer exists yet.
     */
    public final int getCountdownTime() {
        if (countDownTimer != null) {
            String text = retryButton.getText().toString();
            try {
                text = text.substring(0, text.length() - 1);
                return Integer.parseInt(text);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * @param phone 手机号
     */
    public final void setPhone(String phone) {
        // The phone is kept for the resend and register calls even if views are not yet bound. The
        // label is only filled in once phoneText exists.
        this.phone = phone;
        if (phoneText != null) {
            phoneText.setText(getResources().getString(ResourceHelper.getIdentifier(getContext(), "string", "ls_code_send_to_"), phone));
        }
    }

    public final void setPresenter(LoginPanel loginPanel) {
        this.presenter = loginPanel;
    }

    public final void setPresenter(Object presenter) {
        // Casts to LoginPanel, so any other presenter type throws ClassCastException.
        setPresenter((LoginPanel) presenter);
    }

    @Override
    public final void bindListeners() {
        // listener
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // wait current animation end
                Animation currentAnimation = getAnimation();
                if (currentAnimation != null && !currentAnimation.hasEnded()) {
                    return;
                }

                if (view == qaButton) {
                    LoginPanel panel = presenter;
                    // The QA dialog is created once per panel and reused on later clicks.
                    if (panel.qaDialog == null) {
                        panel.qaDialog = new QADialog(panel.activity);
                    }
                    panel.qaDialog.show();
                } else if (view == backButton) {
                    presenter.activity.showPage(4, 2);
                } else if (view == retryButton) {
                    LoginPanel panel = presenter;
                    String phoneNumber = phone;
                    Callback callback = new Callback() {
                        @Override
                        public void callback(String jsonString) {
                            try {
                                JSONObject result = new JSONObject(jsonString);
                                // A missing or non-integer "code" defaults to -1 and is treated as
                                // a failure. On success, the button is greyed and disabled and the
                                // timer restarts. A failure shows the server's "msg", and a parse
                                // error or missing "msg" shows the exception's message.
                                if (result.optInt("code", -1) == 0) {
                                    retryButton.setTextColor(ResourceHelper.getColor(getContext(), "ls_text_gray_dark"));
                                    retryButton.setEnabled(false);
                                    countDownTimer.start();
                                } else {
                                    ToastUtil.mctoast(getContext(), result.getString("msg"), 0L);
                                }
                            } catch (Exception e) {
                                ToastUtil.mctoast(getContext(), e.getMessage(), 0L);
                            }
                        }
                    };
                    LoginManager.getInstance().sendVerifyCode(panel.activity, phoneNumber, callback);
                }
            }
        };

        qaButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        retryButton.setOnClickListener(clickListener);
    }

    @Override
    public final void initViews(final Context context) {
        qaButton = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_iv_qa"));

        backButton = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_iv_back"));

        phoneText = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_tv_send_phone"));

        errorTips = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_tv_error_tips"));

        retryButton = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_tv_input_phone_code_retry"));

        codeEditView = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_CodeEditView"));

        codeEditView.setOnInputEndCallBack(new CodeEditView.OnInputEndCallBack() {
            @Override
            public void onInputEnd(String code) {
                // submit once all four digits are entered
                if (code.length() == 4) {
                    presenter.register(codeEditView, errorTips, phone, code);
                }
            }
        });

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (countDownTimer == null) {
                    // The extra 500 ms makes the first tick read 60s, since 60500 / 1000 truncates
                    // to 60 and later ticks count down a second each. The button is re-enabled in
                    // onFinish.
                    countDownTimer = new CountDownTimer(60500L, 1000L) {
                        @Override
                        public void onFinish() {
                            retryButton.setEnabled(true);
                            retryButton.setText(ResourceHelper.getString(context, "ls_retry_send"));
                            retryButton.setTextColor(ResourceHelper.getColor(context, "ls_blue"));
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            retryButton.setText(millisUntilFinished / 1000L + "s");
                        }
                    };
                }
                retryButton.setTextColor(ResourceHelper.getColor(context, "ls_text_gray_dark"));
                retryButton.setEnabled(false);
                // Cancelling first means each re-attach restarts a full countdown instead of
                // running two timers on the same button.
                countDownTimer.cancel();
                countDownTimer.start();
                // Focus is requested again on every attach so the code field takes input as soon
                // as the screen reappears.
                codeEditView.getEditText().setFocusable(true);
                codeEditView.getEditText().setFocusableInTouchMode(true);
                codeEditView.getEditText().requestFocus();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // A returning user starts with an empty code field and no stale error message.
                codeEditView.clear();
                errorTips.setText("");
            }
        });
    }
}
