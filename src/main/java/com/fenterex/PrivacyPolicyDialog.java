/*
 * Shows a privacy consent dialog that is built entirely in code, with showIfNeeded as the only way
 * to create it because the constructor is private. showIfNeeded either shows the dialog or calls
 * onAgree at once, based on a game property and the isShowProtocol flag in ptpt_ad_prefs. Agree
 * stores isShowProtocol=false, dismisses and calls onAgree. Deny opens a PolicyTipsDialog. Its
 * confirm button dismisses both dialogs and calls onRefuse, while its cancel button leaves the
 * main dialog open. The permission rows come from a JSON string resource. The policy text is
 * either HTML from a game property or a tips string whose two bracketed agreement names become
 * clickable links.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.lib.model.init.GameData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐私政策弹窗
 */
@SuppressWarnings("WeakerAccess")
public final class PrivacyPolicyDialog extends Dialog implements View.OnClickListener {

    /**
     * This is created on the first link tap and then shared by both links.
     */
    PageOpener webOpener;

    private final String title;
    @ColorInt
    private final int linkColor;

    @NonNull
    private PolicyListener listener;
    private PolicyTipsDialog tipsDialog;
    private TextView agreeButton;
    private TextView denyButton;


    /**
     * The title text and link colour are looked up by resource name once, at construction.
     */
    private PrivacyPolicyDialog(Context context, @NonNull PolicyListener listener) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        this.title = ResourceHelper.getString(context, "ls_privacy_policy_title");
        this.linkColor = ResourceHelper.getColor(context, "ls_blue");
        this.listener = listener;
    }

    /**
     * 创建圆角背景
     *
     * @param cornerRadius 圆角大小
     * @param color        颜色
     * @return 背景
     */
    private static GradientDrawable createCornerDrawable(float cornerRadius,
                                                         @ColorInt int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * 解析不带下划线的HTML字符串
     *
     * @param htmlString html字符串
     * @return 不带下划线的Spanned
     */
    private static Spanned htmlWithoutUnderline(String htmlString) {
        // From API 24 the flags overload is used in the legacy mode. Older devices use the
        // one-argument form.
        Spannable spannable = (Spannable) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(htmlString));
        // Each link found in the parsed text receives a second span over the same range.
        URLSpan[] spans = spannable.getSpans(0, htmlString.length(), URLSpan.class);
        for (URLSpan span : spans) {
            // This UnderlineSpan subclass turns underlining off in updateDrawState, while the link
            // keeps its click handling and colour.
            spannable.setSpan(new UnderlineSpan() {
                @Override
                public final void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(false);
                }
            }, spannable.getSpanStart(span), spannable.getSpanEnd(span), 0);
        }
        return spannable;
    }

    /**
     * dp转像素值
     *
     * @param dpValue dp值
     * @return 像素值
     */
    private float dpToPx(float dpValue) {
        return dpToPx(getContext(), dpValue);
    }

    /**
     * dp转像素值
     *
     * @param dpValue dp值
     * @return 像素值
     */
    public static float dpToPx(Context context, float dpValue) {
        // The result scales by the display density. For example, 16dp at density 2.0 gives 32.0px,
        // which callers truncate with an int cast.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                context.getResources().getDisplayMetrics()
        );
    }

    /**
     * 创建按下时变为半透明的背景
     *
     * @param cornerRadius 圆角大小
     * @param color        颜色
     * @return 带按压状态的背景
     */
    public static Drawable createPressStateBackground(float cornerRadius, @ColorInt int color) {
        // A StateListDrawable uses the first entry whose states match. The pressed entry is listed
        // first, and the not-pressed entry catches every other case.
        int[][] statePressedArray = {
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_pressed}
        };
        GradientDrawable pressedDrawable = createCornerDrawable(cornerRadius, color);
        // Alpha 187 out of 255 draws the pressed background at about 73% opacity.
        pressedDrawable.setAlpha(187);
        GradientDrawable defaultDrawable = createCornerDrawable(cornerRadius, color);
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(statePressedArray[0], pressedDrawable);
        stateDrawable.addState(statePressedArray[1], defaultDrawable);
        return stateDrawable;
    }

    /**
     * 创建一条分割线
     *
     * @return 分割线
     */
    private View createDivider() {
        View divider = new View(getContext());
        divider.setBackgroundColor(Color.LTGRAY);
        // The line is 1 physical pixel high at any density, with 8dp of space
        // above and below.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        int margin = (int) dpToPx(getContext(), 8f);
        layoutParams.setMargins(0, margin, 0, margin);
        divider.setLayoutParams(layoutParams);
        return divider;
    }

    /**
     * 隐私政策是否需要显示的判定，不需要在调用该方法进行弹窗，同步执行回调方法，执行回调算是代表隐私政策已经被处理过
     *
     * @param context 上下文
     * @param listener 监听器
     */
    public static void showIfNeeded(Context context, @NonNull PolicyListener listener) {
        // The dialog is shown only when the game property doNotShowPrivacyPolicy is not "1" and
        // isShowProtocol is true, which is also its default when nothing has been saved. On a
        // first run with no property, the dialog shows. After an agree, the flag is false and
        // onAgree runs synchronously before this method returns. The application context's
        // preferences are used, so this read sees the file the agree button writes.
        if (!"1".equals(GameData.get(context).getProperty("doNotShowPrivacyPolicy"))
                && context.getApplicationContext()
                .getSharedPreferences("ptpt_ad_prefs", Context.MODE_PRIVATE)
                .getBoolean("isShowProtocol", true)) {
            new PrivacyPolicyDialog(context, listener).show();
        } else {
            listener.onAgree();
        }
    }

    @Override
    public final void onClick(View v) {
        if (v == denyButton) {
            // The tips dialog is built once and reused. Its listener is replaced on every deny
            // tap.
            if (tipsDialog == null) {
                tipsDialog = new PolicyTipsDialog(getContext());
            }
            tipsDialog.listener = new PolicyListener() {
                @Override
                public final void onAgree() {

                }

                @Override
                public final void onRefuse() {
                    // This dismisses the main dialog before the caller learns of the refusal.
                    dismiss();
                    listener.onRefuse();
                }
            };
            tipsDialog.show();
        } else if (v == agreeButton) {
            //  同意后将相应状态保存本地
            SharedPreferences pref = getContext().getApplicationContext().getSharedPreferences(
                    "ptpt_ad_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("isShowProtocol", false);
            // apply writes to disk asynchronously, but the in-memory value changes immediately, so
            // a later showIfNeeded in the same process already sees false.
            editor.apply();
            dismiss();
            listener.onAgree();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets only the rounded white drawable show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches are ignored, so only the two buttons can close the
        // dialog.
        setCancelable(false);
        LinearLayout dialogContentView = new LinearLayout(getContext());
        //弹窗背景色
        GradientDrawable background = new GradientDrawable();
        // The 12dp radius also serves as the title's bottom margin, and half of it serves as the
        // policy text's top margin.
        int cornerRadius = (int) dpToPx(12f);
        background.setCornerRadius(cornerRadius);
        background.setColor(Color.WHITE);
        dialogContentView.setBackground(background);
        dialogContentView.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) dpToPx(16f);
        dialogContentView.setPadding(padding, padding, padding, padding);
        // The width is fixed at 314dp and the height wraps the content.
        setContentView(dialogContentView, new FrameLayout.LayoutParams(
                (int) dpToPx(314f),
                LayoutParams.WRAP_CONTENT
        ));
        TextView titleView = new TextView(getContext());
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        titleView.setText(title);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        titleLayoutParams.setMargins(0, 0, 0, cornerRadius);
        dialogContentView.addView(titleView, titleLayoutParams);
        TextView mPermissionTipsText = new TextView(getContext());
        mPermissionTipsText.setTextColor(Color.GRAY);
        mPermissionTipsText.setTextSize(13);
        mPermissionTipsText.setText(ResourceHelper.getString(getContext(), "ls_privacy_policy_permission_tips"));
        dialogContentView.addView(mPermissionTipsText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        dialogContentView.addView(createDivider());

        // The resource must be a JSON array of objects with the keys drawableName, name and
        // explain. For example, an entry with name "Storage" and explain " to save files" gives
        // one row that reads "Storage to save files", with its icon on the left.
        String permissions = ResourceHelper.getString(getContext(), "ls_privacy_policy_permission_list");
        if (!TextUtils.isEmpty(permissions)) {
            try {
                JSONArray permissionsArray = new JSONArray(permissions);
                for (int i = 0; i < permissionsArray.length(); i++) {
                    // getJSONObject and getString throw when an entry or key is missing. The catch
                    // below then stops the loop, so rows added before the bad entry stay and later
                    // ones are skipped.
                    JSONObject permissionObject = permissionsArray.getJSONObject(i);
                    String drawableName = permissionObject.getString("drawableName");
                    String permissionName = permissionObject.getString("name");
                    String explain = permissionObject.getString("explain");

                    TextView permissionMainTextView = new TextView(getContext());
                    permissionMainTextView.setTextColor(Color.GRAY);
                    SpannableString spannableString = new SpannableString(permissionName + explain);
                    // The colour span covers only the name's length, so the name is black and the
                    // explanation keeps the row's gray.
                    spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, permissionName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    permissionMainTextView.setText(spannableString);

                    Drawable icon = ResourceHelper.getDrawable(getContext(), drawableName);
                    permissionMainTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                    permissionMainTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    permissionMainTextView.setCompoundDrawablePadding((int) dpToPx(6f));
                    permissionMainTextView.setGravity(Gravity.CENTER_VERTICAL);
                    permissionMainTextView.setTextSize(14);
                    int rowPadding = (int) dpToPx(3f);
                    permissionMainTextView.setPadding(0, rowPadding, 0, rowPadding);
                    dialogContentView.addView(permissionMainTextView);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        dialogContentView.addView(createDivider());

        TextView policyTipsView = new TextView(getContext());
        // LinkMovementMethod is what routes taps to the ClickableSpan and URLSpan links. Without
        // it, the links draw but do not react.
        policyTipsView.setMovementMethod(LinkMovementMethod.getInstance());
        policyTipsView.setHighlightColor(0x30000000);
        policyTipsView.setLinkTextColor(linkColor);
        policyTipsView.setTextColor(Color.GRAY);
        policyTipsView.setTextSize(13);
        String privacyPolicyMessage = GameData.get(getContext())
                .getProperty("privacyPolicyReplace");
        // 有替换文本时按HTML解析显示，否则拼接可点击的协议链接
        Spanned spanned;

        // A non-empty replacement is parsed as HTML, and its links are URLSpans with underlining
        // turned off. The clickable-span branch is used only when no replacement is set.
        if (!TextUtils.isEmpty(privacyPolicyMessage)) {
            spanned = htmlWithoutUnderline(privacyPolicyMessage);
        } else {
            final String protocolViewTips = getContext().getResources().getString(ResourceHelper.getIdentifier(getContext(), "string", "ls_protocol_view_tips"));
            SpannableString protocolTipSpannableString = new SpannableString(protocolViewTips);
            final String serviceAgreement = ResourceHelper.getString(getContext(), "ls_service_agreement");
            final String serviceAgreementText = "《" + serviceAgreement + "》";
            // The tips string must contain 《name》 for each agreement. indexOf returns -1
            // otherwise, which gives setSpan an invalid range. For example, in "Read 《Terms》 now"
            // with serviceAgreement "Terms", start is 5 and the span covers 5 to 12.
            int start = protocolViewTips.indexOf(serviceAgreementText);
            protocolTipSpannableString.setSpan(new ClickableSpan() {
                @Override
                public final void onClick(@NonNull View widget) {
                    if (webOpener == null) {
                        webOpener = new PageOpener(PrivacyPolicyDialog.this.getContext());
                    }
                    // The display name and agreement type are passed on, and PageOpener decides
                    // what to open.
                    webOpener.open(serviceAgreement, AgreementType.USER_AGREEMENT);
                }

                @Override
                public final void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // This runs after the default drawing, so the link keeps linkColor but loses
                    // its underline.
                    ds.setUnderlineText(false);
                }
            }, start, start + serviceAgreementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            final String privacyPolicy = ResourceHelper.getString(getContext(), "ls_privacy_policy");
            final String privacy = "《" + privacyPolicy + "》";
            start = protocolViewTips.indexOf(privacy);
            protocolTipSpannableString.setSpan(new ClickableSpan() {

                @Override
                public final void onClick(@NonNull View widget) {
                    if (webOpener == null) {
                        webOpener = new PageOpener(PrivacyPolicyDialog.this.getContext());
                    }
                    webOpener.open(privacyPolicy, AgreementType.PRIVACY_POLICY);
                }

                @Override
                public final void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, start, start + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanned = protocolTipSpannableString;
        }
        policyTipsView.setText(spanned);
        // With zero height and weight 1, the text takes the space the layout leaves over. The 16dp
        // bottom margin separates it from the buttons.
        LinearLayout.LayoutParams infoLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        infoLayoutParams.setMargins(0, cornerRadius / 2, 0, padding);

        dialogContentView.addView(policyTipsView, infoLayoutParams);

        LinearLayout buttonLayout = new LinearLayout(getContext());
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        // The button row is 44dp tall. Its two buttons each have weight 1, so they split the width
        // equally after the agree button's 16dp start margin.
        dialogContentView.addView(buttonLayout, LayoutParams.MATCH_PARENT, (int) dpToPx(44f));

        denyButton = new TextView(getContext());
        //拒绝按钮背景
        GradientDrawable denyButtonBackground = new GradientDrawable();
        denyButtonBackground.setCornerRadius(dpToPx(6f));
        // The deny button is only outlined: a 1dp light gray stroke with no fill colour.
        denyButtonBackground.setStroke((int) dpToPx(1f), Color.LTGRAY);
        denyButton.setBackground(denyButtonBackground);
        denyButton.setGravity(Gravity.CENTER);
        denyButton.setTextSize(18);
        denyButton.setText(ResourceHelper.getString(getContext(), "ls_deny"));
        denyButton.setOnClickListener(this);
        buttonLayout.addView(denyButton, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        agreeButton = new TextView(getContext());
        //同意按钮背景（包含按压效果）
        agreeButton.setBackground(
                createPressStateBackground(
                        dpToPx(6f),
                        linkColor
                )
        );
        agreeButton.setTextColor(Color.WHITE);
        agreeButton.setGravity(Gravity.CENTER);
        agreeButton.setTextSize(18);
        agreeButton.setText(ResourceHelper.getString(getContext(), "ls_agree"));
        agreeButton.setOnClickListener(this);

        LinearLayout.LayoutParams layoutParamsForAgree = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        // A start margin rather than a left margin keeps the gap between the buttons in
        // right-to-left layouts.
        layoutParamsForAgree.setMarginStart(padding);
        buttonLayout.addView(agreeButton, layoutParamsForAgree);
    }

    /**
     * This is the confirmation step shown after a deny tap, using the default dialog theme. Cancel
     * reports onAgree and confirm reports onRefuse to whatever listener the owner set, and a null
     * listener makes either button only dismiss.
     */
    static final class PolicyTipsDialog extends Dialog implements View.OnClickListener {

        PolicyListener listener;
        private TextView confirmButton;
        private TextView cancelButton;

        public PolicyTipsDialog(@NonNull Context context) {
            super(context);
        }

        @Override
        public final void onClick(View v) {
            if (v == cancelButton) {
                dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
            } else if (v == confirmButton) {
                dismiss();
                if (listener != null) {
                    listener.onRefuse();
                }
            }
        }

        @Override
        protected final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LinearLayout dialogContentView = new LinearLayout(getContext());
            //弹窗背景色
            GradientDrawable background = new GradientDrawable();
            // An 8dp radius and a fixed 250dp width make this dialog smaller than the main one.
            int cornerRadius = (int) dpToPx(getContext(), 8f);
            background.setCornerRadius(cornerRadius);
            background.setColor(Color.WHITE);
            dialogContentView.setBackground(background);
            dialogContentView.setOrientation(LinearLayout.VERTICAL);
            setContentView(dialogContentView, new FrameLayout.LayoutParams(
                    (int) dpToPx(getContext(), 250f),
                    LayoutParams.WRAP_CONTENT
            ));
            TextView infoTextView = new TextView(getContext());
            // The message resource is parsed as HTML, with any links drawn without underline.
            infoTextView.setText(htmlWithoutUnderline(ResourceHelper.getString(getContext(), "ls_privacy_policy_tips_sec_format")));
            int padding = (int) dpToPx(getContext(), 24f);
            infoTextView.setPadding(padding,
                    padding,
                    padding,
                    padding);
            infoTextView.setGravity(Gravity.CENTER);
            //设置文字颜色
            infoTextView.setTextColor(Color.GRAY);
            infoTextView.setTextSize(11);
            dialogContentView.addView(infoTextView);
            View divider = new View(getContext());
            divider.setBackgroundColor(Color.GRAY);
            // A one-pixel gray line separates the message from the button row.
            dialogContentView.addView(
                    divider,
                    LayoutParams.MATCH_PARENT,
                    1
            );
            LinearLayout buttonLayout = new LinearLayout(getContext());
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            dialogContentView.addView(buttonLayout,
                    LayoutParams.MATCH_PARENT,
                    (int) dpToPx(getContext(), 32f)
            );
            cancelButton = new TextView(getContext());
            cancelButton.setText(ResourceHelper.getString(getContext(), "ls_cancel"));
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setBackground(ButtonBackgrounds.create());
            cancelButton.setOnClickListener(this);
            cancelButton.setTextColor(Color.GRAY);
            cancelButton.setTextSize(12);
            buttonLayout.addView(cancelButton, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

            View lineView = new View(getContext());
            lineView.setBackgroundColor(Color.GRAY);
            // A one-pixel vertical line between cancel and confirm, which share the remaining
            // width by weight.
            buttonLayout.addView(lineView, 1, LayoutParams.MATCH_PARENT);

            confirmButton = new TextView(getContext());
            confirmButton.setText(ResourceHelper.getString(getContext(), "ls_confirm"));
            confirmButton.setGravity(Gravity.CENTER);
            confirmButton.setBackground(ButtonBackgrounds.create());
            confirmButton.setOnClickListener(this);
            confirmButton.setTextColor(Color.GRAY);
            confirmButton.setTextSize(12);
            buttonLayout.addView(confirmButton, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * A listener is handed one of two outcomes: consent is treated as given, or the user has
     * refused.
     */
    public interface PolicyListener {
        void onAgree();

        void onRefuse();
    }
}
