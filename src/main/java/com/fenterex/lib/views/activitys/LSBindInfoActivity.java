/*
 * Walks the signed-in user through binding a phone number (number entry, then a 4-digit code), a
 * real-name ID check, or both, with the steps chosen from the SdkGlobals flags in onCreate and
 * initLayout. Views are looked up by resource name through ResourceHelper, and the step layouts
 * share one area: switchToNextLayout and the changeText branch of onClick swap them with a slide
 * and move the StepIndicator forward or back. onClick handles every registered view. It sends
 * codes through BindCodeRequester and submits binds through BindNetwork, and on success it clears
 * the matching SdkGlobals flags and either opens the remaining step or calls notifyLogin. The
 * countdown text on retryText also serves as the source of the remaining seconds used to throttle
 * resends.
 */
package com.fenterex.lib.views.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.weidgets.CodeEditView;
import com.fenterex.ShakeAnimationSet;
import com.fenterex.BindCodeRequester;
import com.fenterex.BindCodeCallback;
import com.fenterex.BindIdCallback;
import com.fenterex.StepView;
import com.fenterex.StepLabel;
import com.fenterex.ActivityUtils;
import com.fenterex.SdkGlobals;
import com.fenterex.BindNetwork;
import com.fenterex.StepIndicator;
import com.fenterex.StepForwardAction;
import com.fenterex.StepBackwardAction;
import com.fenterex.ResourceHelper;

import java.util.Locale;

/**
 * Description: 绑定信息的Activity
 */
public class LSBindInfoActivity extends Activity implements View.OnClickListener {

    /**
     * The step containers. initLayout makes at most one of them visible, and every switch hides
     * one before showing another, so onBackPressed can use isShown() to tell which step is
     * current.
     */
    private LinearLayout phoneLayout;
    private LinearLayout codeLayout;
    private LinearLayout idLayout;

    /**
     * phoneInput is assigned only in initPhoneViews, and the two ID inputs only in initIdViews. In
     * a flow that skips a step, that step's fields stay null.
     */
    private EditText phoneInput;
    private EditText idNameInput;
    private EditText idCardInput;

    private Button nextButton;
    private Button bindCodeButton;
    private Button bindIdButton;
    private CodeEditView codeEditView;
    private TextView sendPhoneText;
    private TextView changeText;
    private TextView accountText;
    private TextView errorTips;

    private View shutView;
    private RelativeLayout contentLayout;
    /**
     * Stays null when only the ID step is shown, or before initLayout runs. Every use of it in
     * onClick and switchToNextLayout checks for null first.
     */
    private StepIndicator stepController;

    /**
     * Besides being the resend link, its text holds the countdown as "<seconds>s", which
     * getRemainingSeconds parses back.
     */
    private TextView retryText;
    private CountDownTimer countDownTimer;
    private String sentPhone; // 已经发送过验证码的手机号
    private TranslateAnimation slideInAnimation;// 进入新的Layout动画，作为复用
    private TranslateAnimation slideOutAnimation;// 返回上一个Layout的动画，作为复用

    /**
     * Created in onCreate before any layout is built. It sends verification codes, supplies the
     * context for the BindNetwork calls, and reports login through notifyLogin.
     */
    private BindCodeRequester codeRequester;

    /**
     * 是否从登陆结果返回， 如果是则，结束Activity时需要回调login接口
     */
    private boolean loginCallback;

    /**
     * Reads the remaining seconds from the label text rather than from the timer. It returns 0
     * when the phone views were never set up, which leaves countDownTimer null, or when the text
     * is not a number followed by one character.
     */
    private int getRemainingSeconds() {
        if (countDownTimer == null) {
            return 0;
        }
        String value = retryText.getText().toString();
        try {
            // Drops the last character and parses the rest, so "42s" gives 42. The "retry" label
            // that onFinish sets fails to parse and yields 0. An empty text makes substring(0, -1)
            // throw, which also yields 0.
            return Integer.parseInt(value.substring(0, value.length() - 1));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Wires the phone and code steps: the next and verify buttons start disabled by the watchers
     * below until the input is complete. It must run after setContentView, since every lookup here
     * depends on the inflated layout.
     */
    private void initPhoneViews() {
        nextButton = findViewById(ResourceHelper.getIdentifier(this, "id", "ls_btn_next"));
        nextButton.setOnClickListener(this);
        bindCodeButton =
                findViewById(ResourceHelper.getIdentifier(this, "id", "ls_btn_bind_code"));
        bindCodeButton.setOnClickListener(this);
        sendPhoneText =
                findViewById(ResourceHelper.getIdentifier(this, "id", "ls_tv_send_phone"));
        changeText =
                findViewById(ResourceHelper.getIdentifier(this, "id", "ls_tv_input_phone_code_change"));
        changeText.setOnClickListener(this);

        phoneInput =
                findViewById(ResourceHelper.getIdentifier(this, "id", "ls_et_input_phone"));

        // Returns true for every action, so the IME's own handling is consumed even for actions
        // other than NEXT. NEXT only acts when the button is enabled, which requires an
        // 11-character number.
        phoneInput.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // 点击键盘的下一步时直接触发下一步按钮
                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            if (nextButton.isEnabled()) {
                                nextButton.performClick();
                            }
                        }
                        return true;
                    }
                });

        retryText =
                findViewById(ResourceHelper.getIdentifier(this, "id", "ls_tv_input_phone_code_retry"));
        retryText.setOnClickListener(this);
        // Each tick shows millisUntilFinished / 1000 with integer division. The first tick at
        // 60500 ms shows 60s, where 60000 ms would truncate below 60 almost at once.
        countDownTimer =
                new CountDownTimer(60500, 1000) { // 多出的500毫秒使倒计时首次显示60s
                    public void onTick(long millisUntilFinished) {
                        // The first tick greys out and disables the link, so the countdown cannot
                        // be clicked. The enabled check skips the repeated colour lookups on later
                        // ticks.
                        if (retryText.isEnabled()) {
                            retryText.setEnabled(false);
                            retryText.setTextColor(
                                    ResourceHelper.getColor(LSBindInfoActivity.this, "ls_text_gray_dark"));
                        }
                        retryText.setText(millisUntilFinished / 1000 + "s");
                    }

                    // Restores the clickable blue "retry" label. Its non-numeric text is also what
                    // lets getRemainingSeconds return 0 after the countdown ends.
                    public void onFinish() {
                        retryText.setEnabled(true);
                        retryText.setText(
                                ResourceHelper.getString(LSBindInfoActivity.this, "ls_retry_send"));
                        retryText.setTextColor(
                                ResourceHelper.getColor(LSBindInfoActivity.this, "ls_blue"));
                    }
                };

        phoneInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Enables the button at exactly 11 characters. With 10 or 12 characters it
                        // is greyed and disabled again. The isEnabled checks avoid resetting the
                        // background on every keystroke.
                        if (s.length() == 11) {
                            if (!nextButton.isEnabled()) {
                                nextButton.setBackgroundResource(
                                        ResourceHelper.getIdentifier(LSBindInfoActivity.this, "drawable", "ls_btn_bg"));
                                nextButton.setEnabled(true);
                            }
                        } else if (nextButton.isEnabled()) {
                            nextButton.setBackgroundResource(
                                    ResourceHelper.getIdentifier(
                                            LSBindInfoActivity.this, "drawable", "ls_btn_bg_gray"));
                            nextButton.setEnabled(false);
                        }
                    }
                });

        codeEditView =
                findViewById(ResourceHelper.getIdentifier(this, "id", "ls_CodeEditView"));
        codeEditView.setOnInputEndCallBack(
                new CodeEditView.OnInputEndCallBack() {
                    @Override
                    public void onInputEnd(String code) {
                        // Only a 4-character code enables verification. Any other length,
                        // including a cleared view, disables it.
                        if (code.length() == 4) {
                            bindCodeButton.setBackgroundResource(
                                    ResourceHelper.getIdentifier(LSBindInfoActivity.this, "drawable", "ls_btn_bg"));
                            bindCodeButton.setEnabled(true);
                        } else {
                            bindCodeButton.setBackgroundResource(
                                    ResourceHelper.getIdentifier(
                                            LSBindInfoActivity.this, "drawable", "ls_btn_bg_gray"));
                            bindCodeButton.setEnabled(false);
                        }
                    }
                });
    }

    /**
     * Builds the launch intent with loginCallback set to true. An intent without this extra reads
     * as false in onCreate, so leaving the activity then reports no login.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, LSBindInfoActivity.class);
        intent.putExtra("loginCallback", true);
        return intent;
    }

    /**
     * Inflates the screen and builds only the steps the SdkGlobals flags ask for. It runs from
     * onCreate, or from a choice-dialog button, after codeRequester exists.
     */
    private void initLayout() {
        setContentView(
                ResourceHelper.getIdentifier(LSBindInfoActivity.this, "layout", "ls_activity_bind_info"));
        // Touching outside the window does not close the activity, so a forced bind can only be
        // left through onBackPressed's checks.
        this.setFinishOnTouchOutside(false);
        phoneLayout =
                findViewById(ResourceHelper.getIdentifier(this, "id", "ls_ll_input_phone"));
        codeLayout =
                findViewById(ResourceHelper.getIdentifier(this, "id", "ls_ll_input_code"));
        idLayout =
                findViewById(ResourceHelper.getIdentifier(this, "id", "ls_ll_input_id"));

        accountText =
                findViewById(ResourceHelper.getIdentifier(LSBindInfoActivity.this, "id", "ls_tv_user_acc"));
        // The account label is filled on a best-effort basis. Any exception from the user lookup
        // is printed and the label keeps its layout text.
        try {
            accountText.setText(CoreData.getInstance().getUser().getAccount());
        } catch (Exception e) {
            e.printStackTrace();
        }
        shutView = findViewById(ResourceHelper.getIdentifier(LSBindInfoActivity.this, "id", "ls_view_shut"));
        shutView.setOnClickListener(this);
        contentLayout =
                findViewById(ResourceHelper.getIdentifier(LSBindInfoActivity.this, "id", "ls_rl_content"));
        errorTips =
                findViewById(ResourceHelper.getIdentifier(this, "id", "ls_tv_error_tips"));
        // With both flags set, the flow has three steps: phone, code, then ID. The indicator gets
        // three labels, and the first visible layout depends on forceBindPhone and forceRealName.
        if (SdkGlobals.needBindPhone && SdkGlobals.needRealName) {
            initPhoneViews();
            initIdViews();
            // The titles follow the order of the layouts below: the ID step first when it alone is forced.
            boolean idFirst = !SdkGlobals.forceBindPhone && SdkGlobals.forceRealName;
            addStepIndicator(
                    getString(ResourceHelper.getIdentifier(this, "string", idFirst ? "ls_verity_id_card" : "ls_input_phone")),
                    getString(ResourceHelper.getIdentifier(this, "string", idFirst ? "ls_input_phone" : "ls_verity_phone")),
                    getString(ResourceHelper.getIdentifier(this, "string", idFirst ? "ls_verity_phone" : "ls_verity_id_card")));
            // forceBindPhone wins when both force flags are set. The phone step is also the
            // default when neither is set.
            if (SdkGlobals.forceBindPhone) {
                phoneLayout.setVisibility(View.VISIBLE);
            } else if (SdkGlobals.forceRealName) {
                idLayout.setVisibility(View.VISIBLE);
            } else {// 其他都验证手机
                phoneLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // With only needBindPhone set, the flow has two steps (phone, code). With only
            // needRealName set, just the ID layout is shown and no indicator is built, so
            // stepController stays null. With neither flag, no input layout is made visible.
            if (SdkGlobals.needBindPhone) {
                phoneLayout.setVisibility(View.VISIBLE);
                initPhoneViews();
                addStepIndicator(
                        getString(ResourceHelper.getIdentifier(this, "string", "ls_input_phone")),
                        getString(ResourceHelper.getIdentifier(this, "string", "ls_verity_phone")));
            } else if (SdkGlobals.needRealName) {
                idLayout.setVisibility(View.VISIBLE);
                initIdViews();
            }
        }
    }

    // 切换到下一个Layout，并让步骤指示器前进一步
    static void switchToNextLayout(LSBindInfoActivity activity, View hideView, View showView) {
        // Hides the current step, slides in the next one and advances the indicator. It is static
        // and takes the activity, so callers pass LSBindInfoActivity.this from their callbacks.
        hideView.setVisibility(View.GONE);
        showView.setVisibility(View.VISIBLE);
        // The slide-in animation is built once and reused. Its start offset is the width of
        // ls_fl_change_area at the first call, so the area must already be laid out by then.
        if (activity.slideInAnimation == null) {
            activity.slideInAnimation =
                    new TranslateAnimation(
                            activity.findViewById(
                                            ResourceHelper.getIdentifier(
                                                    activity, "id", "ls_fl_change_area"))
                                    .getWidth(),
                            0,
                            0,
                            0);
            activity.slideInAnimation.setDuration(200);
        }
        showView.startAnimation(activity.slideInAnimation);
        if (activity.stepController != null) {
            StepIndicator indicator = activity.stepController;
            // When the indicator is mid-animation the layout still switches but the indicator does
            // not advance. The layouts and the indicator can then fall out of step.
            if (!indicator.animating) {
                indicator.animating = true;
                // Moving past the last step throws. For example, in the two-step flow, a second
                // forward move from the code step would fail.
                if (indicator.currentStep == indicator.stepCount - 1) {
                    throw new IndexOutOfBoundsException("nextStep() called but there is not steps left to move forward.");
                }
                StepView currentView = indicator.steps.get(indicator.currentStep).stepView;
                StepLabel nextLabel = indicator.steps.get(indicator.currentStep + 1).stepLabel;
                TextView nextTitle = indicator.steps.get(indicator.currentStep + 1).titleText;
                StepForwardAction action = new StepForwardAction(indicator, nextLabel, nextTitle);
                // Grows the current step view to full width over 500 ms. StepForwardAction then
                // runs to show the next label and title. The animating flag set just above stays
                // true until something clears it.
                currentView.view.animate().scaleX(1.0F).setDuration(500L).withEndAction(action);
            }
        }
        // Clears any error from the previous step so it does not show on the new one.
        activity.errorTips.setText("");
    }

    /**
     * Takes one title per step, so the number of arguments sets the number of steps the indicator
     * can move through. It places the indicator below the error text with 27dp side margins and a
     * 14dp top margin.
     */
    private void addStepIndicator(String ... titles) {
        stepController = new StepIndicator(this,titles);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, ResourceHelper.getIdentifier(this, "id", "ls_tv_error_tips"));
        params.setMargins(ActivityUtils.dpToPx(this, 27.0F), ActivityUtils.dpToPx(this, 14.0F), ActivityUtils.dpToPx(this, 27.0F), 0);
        contentLayout.addView(stepController, params);
    }

    /**
     * Wires the ID step. Its button is enabled only while both the name and the card number are
     * non-empty. Each watcher checks the other field, so the order of typing does not matter.
     */
    private void initIdViews() {
        bindIdButton = findViewById(ResourceHelper.getIdentifier(this, "id", "ls_btn_bind_id"));
        bindIdButton.setOnClickListener(this);
        idNameInput =
                findViewById(ResourceHelper.getIdentifier(this, "id", "ls_et_id_name"));
        idNameInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        // idCardInput is assigned further down in this method, but the watcher
                        // only runs on a later text change, by which time it is set.
                        if (s.length() > 0 && idCardInput.getText().length() > 0) {
                            if (!bindIdButton.isEnabled()) {
                                bindIdButton.setBackgroundResource(
                                        ResourceHelper.getIdentifier(LSBindInfoActivity.this, "drawable", "ls_btn_bg"));
                                bindIdButton.setEnabled(true);
                            }
                        } else {
                            if (bindIdButton.isEnabled()) {
                                bindIdButton.setBackgroundResource(
                                        ResourceHelper.getIdentifier(
                                                LSBindInfoActivity.this, "drawable", "ls_bg_common_gray"));
                                bindIdButton.setEnabled(false);
                            }
                        }
                    }
                });
        idCardInput =
                findViewById(ResourceHelper.getIdentifier(this, "id", "ls_et_id_card"));
        // Restricts the characters the card field accepts to those listed in the
        // ls_str_edittext_content string resource.
        idCardInput.setKeyListener(
                DigitsKeyListener.getInstance(
                        ResourceHelper.getString(this, "ls_str_edittext_content")));
        idCardInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.length() > 0 && idNameInput.getText().length() > 0) {
                            if (!bindIdButton.isEnabled()) {
                                bindIdButton.setBackgroundResource(
                                        ResourceHelper.getIdentifier(LSBindInfoActivity.this, "drawable", "ls_btn_bg"));
                                bindIdButton.setEnabled(true);
                            }
                        } else {
                            if (bindIdButton.isEnabled()) {
                                bindIdButton.setBackgroundResource(
                                        ResourceHelper.getIdentifier(
                                                LSBindInfoActivity.this, "drawable", "ls_bg_common_gray"));
                                bindIdButton.setEnabled(false);
                            }
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Binding is forced in two cases: the phone or code step when forceBindPhone is set, and the
        // ID step when forceRealName is set. In those cases back only shows a toast and the activity
        // stays open.
        boolean phoneBind = (phoneLayout.isShown() || codeLayout.isShown()) && SdkGlobals.forceBindPhone;
        // isShown() requires the layout and all its parents to be visible, so only the step on
        // screen counts as forced.
        boolean idBind = idLayout.isShown() && SdkGlobals.forceRealName;
        if (phoneBind || idBind) {
            ToastUtil.toast(
                    LSBindInfoActivity.this,
                    ResourceHelper.getString(LSBindInfoActivity.this, "ls_force_bind_tips"));
        } else {
            // Leaving a non-forced step when launched through createIntent still reports login,
            // with code 0 and the current user's token.
            if (loginCallback) {
                CoreData.getInstance()
                        .getListener()
                        .login(0, CoreData.getInstance().getUser().getToken());
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored while the indicator is animating. This keeps step changes from
        // overlapping, and relies on the flag being cleared once the animation ends.
        if (stepController != null) {
            if (stepController.animating) {
                return;
            }
        }

        if (v == nextButton) {
            // The code can be re-requested before the countdown ends, but only for a number other
            // than the one it was last sent to.
            int remainSeconds = getRemainingSeconds();
            // 倒计时未结束时不能重复获取同一手机号的验证码
            if (remainSeconds > 0
                    && phoneInput.getText().toString().equals(sentPhone)) {
                ToastUtil.toast(this, "您需要等待" + remainSeconds + "秒才能获取验证码");
                return;
            }

            // Numbers not starting with "1" are rejected before any request. Length was already
            // limited to 11 by the enabling watcher.
            if (!phoneInput.getText().toString().startsWith("1")) {
                ToastUtil.toast(
                        LSBindInfoActivity.this,
                        ResourceHelper.getString(
                                LSBindInfoActivity.this, "ls_please_enter_correct_phone_number"));
                return;
            }
            // One request at a time, so only one answer moves the flow on.
            nextButton.setEnabled(false);
            codeRequester.sendCode(
                    phoneInput.getText().toString(),
                    new BindCodeRequester.Callback() {
                        @Override
                        public void onSuccess() {
                            // Re-enabled on both outcomes, so the user can request again if they
                            // later return to this step through changeText.
                            nextButton.setEnabled(true);
                            switchToNextLayout(LSBindInfoActivity.this, phoneLayout, codeLayout);
                            codeEditView.getEditText().setFocusable(true);
                            codeEditView.getEditText().setFocusableInTouchMode(true);
                            codeEditView.getEditText().requestFocus();

                            // The number is recorded only after a successful send. The resend link
                            // and the countdown check both compare against it.
                            sentPhone = phoneInput.getText().toString();
                            // Fills the number into the "code sent to" resource template.
                            // Locale.CHINA fixes the formatting regardless of the device locale.
                            sendPhoneText.setText(
                                    String.format(
                                            Locale.CHINA,
                                            getString(
                                                    ResourceHelper.getIdentifier(
                                                            LSBindInfoActivity.this, "string", "ls_code_send_to_")),
                                            sentPhone));
                            retryText.setEnabled(false);
                            retryText.setTextColor(
                                    ResourceHelper.getColor(LSBindInfoActivity.this, "ls_text_gray_dark"));
                            // start() restarts the countdown from 60s, including when a different
                            // number is requested during a running countdown.
                            countDownTimer.start();
                        }

                        @Override
                        public void onFailure(String errorInfo) {
                            nextButton.setEnabled(true);
                            errorTips.setText(errorInfo);
                        }
                    });
        } else if (v == bindCodeButton) {
            // Binds the number currently typed with the 4-digit code, under the current user's
            // token. BindCodeCallback routes the result to the callback built here.
            BindCodeRequester requester = codeRequester;
            String phone = phoneInput.getText().toString();
            String code = codeEditView.getText();
            BindCodeRequester.Callback callback =
                    new BindCodeRequester.Callback() {
                        @Override
                        public void onSuccess() {
                            // After a phone bind succeeds, the phone-related flags are cleared.
                            // The flow continues to the ID step only if needRealName is still
                            // set; otherwise login is reported.
                            SdkGlobals.needBindPhone = false;
                            SdkGlobals.forceBindPhone = false;
                            SdkGlobals.bindChoice = false;
                            if (SdkGlobals.needRealName) {
                                switchToNextLayout(LSBindInfoActivity.this, codeLayout, idLayout);
                                idNameInput.setFocusable(true);
                                idNameInput.setFocusableInTouchMode(true);
                                idNameInput.requestFocus();
                            } else {
                                codeRequester.notifyLogin(loginCallback);
                            }
                        }

                        @Override
                        public void onFailure(String errorInfo) {
                            // A failed code clears the input, which disables the verify button
                            // through the length-4 check. It shakes the content area to flag the
                            // error.
                            codeEditView.clear();
                            contentLayout.startAnimation(new ShakeAnimationSet());
                            errorTips.setText(errorInfo);
                        }
                    };
            // prepare() is called before each bind request, both here and in the ID branch.
            BindNetwork.prepare();
            BindNetwork.bindPhone(
                    requester.context,
                    phone,
                    code,
                    CoreData.getInstance().getUser().getToken(),
                    new BindCodeCallback(requester, callback));
        } else if (v == bindIdButton) {
            // Binds the typed name and card number under the current user's token. BindIdCallback
            // routes the result to the callback built here.
            BindCodeRequester requester = codeRequester;
            String name = idNameInput.getText().toString();
            String idCard = idCardInput.getText().toString();
            BindCodeRequester.Callback callback =
                    new BindCodeRequester.Callback() {
                        @Override
                        public void onSuccess() {
                            // After an ID bind succeeds, the ID-related flags are cleared. The
                            // phone step follows only if needBindPhone is still set; otherwise
                            // login is reported.
                            SdkGlobals.needRealName = false;
                            SdkGlobals.forceRealName = false;
                            SdkGlobals.bindChoice = false;
                            // In the three-step flow, a phone bind has already cleared
                            // needBindPhone, so finishing the ID step there always reports login.
                            if (SdkGlobals.needBindPhone) {
                                // Reached only when a step order puts the ID step first. The
                                // indicator then advances to the phone step.
                                switchToNextLayout(LSBindInfoActivity.this, idLayout, phoneLayout);
                            } else {
                                codeRequester.notifyLogin(loginCallback);
                            }
                        }

                        @Override
                        public void onFailure(String errorInfo) {
                            // Unlike a failed code, a failed ID bind keeps the typed values so the
                            // user can correct them.
                            errorTips.setText(errorInfo);
                        }
                    };
            BindNetwork.prepare();
            BindNetwork.bindIdCard(
                    requester.context,
                    name,
                    idCard,
                    CoreData.getInstance().getUser().getToken(),
                    new BindIdCallback(requester, callback));
        } else if (v == shutView) {
            onBackPressed();
        } else if (v == changeText) {
            codeEditView.clear();
            final View outLayout = codeLayout;
            final View inLayout = phoneLayout;
            outLayout.setVisibility(View.GONE);
            inLayout.setVisibility(View.VISIBLE);
            // The slide-back animation starts at minus the area's width, so the phone layout
            // enters from the opposite side to the forward slide. It is built once and reused like
            // the forward one.
            if (slideOutAnimation == null) {
                slideOutAnimation =
                        new TranslateAnimation(
                                -findViewById(
                                                ResourceHelper.getIdentifier(
                                                        LSBindInfoActivity.this, "id", "ls_fl_change_area"))
                                        .getWidth(),
                                0,
                                0,
                                0);
                slideOutAnimation.setDuration(200);
            }
            inLayout.startAnimation(slideOutAnimation);
            if (stepController != null) {
                StepIndicator indicator = stepController;
                if (!indicator.animating) {
                    indicator.animating = true;
                    // Going back from the first step throws. changeText is only reachable on the
                    // code step, which the indicator reaches by one forward move.
                    if (indicator.currentStep == 0) {
                        throw new IndexOutOfBoundsException("prevStep() called but there is not steps left to go bak.");
                    }
                    StepLabel currentLabel = indicator.steps.get(indicator.currentStep).stepLabel;
                    StepView previousView = indicator.steps.get(indicator.currentStep - 1).stepView;
                    TextView currentTitle = indicator.steps.get(indicator.currentStep).titleText;
                    StepBackwardAction action = new StepBackwardAction(indicator, currentTitle, previousView);
                    // Shrinks the current step label to nothing, then runs StepBackwardAction with
                    // the current title and the previous step view.
                    currentLabel.view.animate().scaleX(0.0F).scaleY(0.0F).withEndAction(action);
                }
            }
            errorTips.setText("");
            phoneInput.setFocusable(true);
            phoneInput.setFocusableInTouchMode(true);
            phoneInput.requestFocus();
        } else if (v == retryText) {
            // Disabled before the request so a second tap cannot send twice. On success the
            // timer's ticks keep it disabled, and on failure it is enabled again.
            retryText.setEnabled(false);
            // Resends to the number the last code went to, not to whatever is typed now.
            codeRequester.sendCode(
                    sentPhone,
                    new BindCodeRequester.Callback() {
                        @Override
                        public void onSuccess() {
                            retryText.setTextColor(
                                    ResourceHelper.getColor(LSBindInfoActivity.this, "ls_text_gray_dark"));
                            countDownTimer.start();
                        }

                        @Override
                        public void onFailure(String errorInfo) {
                            retryText.setEnabled(true);
                            errorTips.setText(errorInfo);
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any layout is built, since every click path and callback uses
        // codeRequester.
        codeRequester = new BindCodeRequester(this);
        loginCallback = getIntent().getBooleanExtra("loginCallback", false);
        // When bindChoice is set, the layout is not built until the user picks an option. The
        // dialog cannot be cancelled, so one of the two buttons must be chosen.
        if (SdkGlobals.bindChoice) {
            // The dialog cannot be dismissed, so the layout is built only after one option is
            // picked. Each button sets exactly one of the two need flags, which gives a
            // single-step-type flow.
            new AlertDialog.Builder(LSBindInfoActivity.this)
                    .setMessage(ResourceHelper.getString(LSBindInfoActivity.this, "ls_force_bind_tips"))
                    .setCancelable(false)
                    .setPositiveButton(
                            "实名认证",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SdkGlobals.needBindPhone = false;
                                    SdkGlobals.needRealName = true;
                                    initLayout();
                                }
                            })
                    .setNegativeButton(
                            "绑定手机",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SdkGlobals.needBindPhone = true;
                                    SdkGlobals.needRealName = false;
                                    initLayout();
                                }
                            })
                    .show();
        } else {
            // Without bindChoice, the layout is built at once from the current flags.
            initLayout();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick calls from updating retryText after the activity is
        // gone. The timer is null when the phone views were never set up.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
