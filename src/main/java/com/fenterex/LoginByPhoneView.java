/*
 * Phone-number entry page of a login flow. The view is built from a layout named in the
 * constructor, initViews looks up and sets up its widgets, and bindListeners sends clicks to a
 * LoginPhonePresenter supplied through setPresenter. The presenter must be set before any click,
 * because every branch reads its activity or dialogs. A checked protocol box is required for the
 * account, guest and next actions. The two protocol links in the tips text open dialogs whose
 * result sets that box. The next button is enabled only while the input holds exactly 11
 * characters.
 */
package com.fenterex;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenterex.lib.utils.ToastUtil;

public final class LoginByPhoneView extends BaseLayoutView {

    /**
     * Supplies the activity, dialogs and last stored phone number, and stays null until
     * setPresenter is called.
     */
    private LoginPhonePresenter presenter;

    private Button nextButton;
    private View backView;
    private EditText phoneInput;
    private View qaView;
    private View haveAccountView;
    private View fastGameView;
    private CheckBox protocolCheckBox;

    /**
     * Both protocol links share this callback, so a dialog result from either one sets the
     * checkbox.
     */
    private ProtocolDialog.ProtocolCallback checkListener = new ProtocolDialog.ProtocolCallback() {
        @Override
        public void onResult(boolean on) {
            protocolCheckBox.setChecked(on);
        }
    };

    public LoginByPhoneView(Context context) {
        super(context, "ls_view_login_by_phone");
    }

    /**
     * Makes the two agreement names inside the tips string into underlined clickable links. Each
     * name's position comes from indexOf on the tips string, so each name must appear in it.
     */
    private void setProtocolTips(TextView textView) {
        String tips = textView.getResources().getString(ResourceHelper.getIdentifier(textView.getContext(), "string", "ls_protocol_tips"));
        SpannableString spanString = new SpannableString(tips);
        String serviceAgreement = textView.getResources().getString(ResourceHelper.getIdentifier(textView.getContext(), "string", "ls_service_agreement"));
        int startPos = tips.indexOf(serviceAgreement);
        // Tapping this link opens presenter dialog 0, and that dialog reports back through
        // checkListener.
        spanString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                presenter.showDialog(0, checkListener);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The colour, the cleared background and the underline apply only to the link
                // text, which sets it apart from the rest of the tips.
                ds.setColor(Color.parseColor("#8B8C8D"));
                ds.bgColor = 0;
                ds.setUnderlineText(true);
            }
        }, startPos, startPos + serviceAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String privacyPolicy = textView.getResources().getString(ResourceHelper.getIdentifier(textView.getContext(), "string", "ls_privacy_policy"));
        startPos = tips.indexOf(privacyPolicy);
        // Styled the same as the first link, but this one opens dialog 1.
        spanString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                presenter.showDialog(1, checkListener);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#8B8C8D"));
                ds.bgColor = 0;
                ds.setUnderlineText(true);
            }
        }, startPos, startPos + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spanString);
        // ClickableSpan gets taps only with LinkMovementMethod, and the transparent highlight
        // hides the pressed colour.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    public void setPresenter(LoginPhonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void bindListeners() {
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are ignored while an animation set on this view has not ended.
                Animation anim = getAnimation();
                if (anim != null && !anim.hasEnded()) return;
                if (v == qaView) {
                    // The QA dialog is created once on first use and kept on the presenter for
                    // later taps.
                    if (presenter.qaDialog == null) {
                        presenter.qaDialog = new QADialog(presenter.activity);
                    }
                    presenter.qaDialog.show();
                } else if (v == haveAccountView) {
                    if (protocolCheckBox.isChecked()) {
                        presenter.activity.showPage(5, 0);
                    } else {
                        ToastUtil.toast(mContext, ResourceHelper.getString(mContext, "ls_protocol_view_tips"));
                    }
                } else if (v == fastGameView) {
                    if (protocolCheckBox.isChecked()) {
                        String guestId = DeviceUtil.getGuestId();
                        LoginManager.getInstance().guestLogin(presenter.activity, guestId, presenter.activity);
                    } else {
                        ToastUtil.toast(mContext, ResourceHelper.getString(mContext, "ls_protocol_view_tips"));
                    }
                } else if (v == nextButton) {
                    if (protocolCheckBox.isChecked()) {
                        String phone = phoneInput.getText().toString();
                        // Only the leading digit is checked here, because clicks reach this branch
                        // only while the button is enabled, which needs exactly 11 characters. For
                        // example, "13800000000" continues and "23800000000" shows the error
                        // toast.
                        if (!phone.startsWith("1")) {
                            ToastUtil.toast(presenter.activity, ResourceHelper.getString(presenter.activity, "ls_please_enter_correct_phone_number"));
                            return;
                        }
                        // a code for the same number is still counting down
                        if (presenter.activity.phoneRegisterView != null) {
                            int countdownTime = presenter.activity.phoneRegisterView.getCountdownTime();
                            // A resend is blocked only while the countdown is above zero and the
                            // number matches the one the presenter holds. A different number may
                            // request a code at once. For example, a countdown of 42 with the same
                            // number shows a toast containing 42 and returns.
                            if (countdownTime > 0 && phone.equals(presenter.phone)) {
                                ToastUtil.toast(presenter.activity, "\u60a8\u9700\u8981\u7b49\u5f85" + countdownTime + "\u79d2\u624d\u80fd\u83b7\u53d6\u9a8c\u8bc1\u7801");
                                return;
                            }
                        }
                        LoginManager.getInstance().sendVerifyCode(presenter.activity, phone, new LoginPhonePresenter.SendCodeCallback(presenter, phone));
                    } else {
                        ToastUtil.toast(mContext, ResourceHelper.getString(mContext, "ls_protocol_view_tips"));
                    }
                } else if (v == backView) {
                    // The back view returns to page 1.
                    presenter.activity.showPage(1, 0);
                }
            }
        };
        qaView.setOnClickListener(listener);
        haveAccountView.setOnClickListener(listener);
        fastGameView.setOnClickListener(listener);
        nextButton.setOnClickListener(listener);
        backView.setOnClickListener(listener);
    }

    @Override
    public void initViews(Context context) {
        TextView protocolTips = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_tv_protocol_tips"));
        setProtocolTips(protocolTips);

        phoneInput = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_et_input_phone"));
        // This watcher is attached before nextButton is looked up below. That works because it
        // runs only on later edits, after initViews has assigned nextButton.
        phoneInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                // Comparing with the current enabled state means the background changes only when
                // the length crosses 11. Typing the 11th digit enables the button, and deleting
                // one digit disables it again.
                if (s.length() == 11 && !nextButton.isEnabled()) {
                    nextButton.setBackgroundResource(ResourceHelper.getIdentifier(getContext(), "drawable", "ls_btn_bg"));
                    nextButton.setEnabled(true);
                } else if (s.length() != 11 && nextButton.isEnabled()) {
                    nextButton.setBackgroundResource(ResourceHelper.getIdentifier(getContext(), "drawable", "ls_btn_bg_gray"));
                    nextButton.setEnabled(false);
                }
            }
        });
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes every editor action, including NEXT while the button is
                // disabled, so the default handling does not run.
                if (actionId == EditorInfo.IME_ACTION_NEXT && nextButton.isEnabled()) {
                    nextButton.performClick();
                }
                return true;
            }
        });

        nextButton = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_btn_next"));
        qaView = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_iv_qa"));
        haveAccountView = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_tv_have_acc"));
        // Both text links get their background from ButtonBackgrounds.create(), called once for
        // each view.
        haveAccountView.setBackground(ButtonBackgrounds.create());
        fastGameView = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_tv_fast_game"));
        fastGameView.setBackground(ButtonBackgrounds.create());
        protocolCheckBox = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_cb_protocol"));

        backView = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_iv_back"));
    }

    /**
     * Does nothing until initViews has found backView. Hiding uses INVISIBLE, so the back view
     * keeps its space in the layout.
     */
    public void setBackVisible(boolean isBackVisible) {
        if (backView != null) {
            backView.setVisibility(isBackVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
