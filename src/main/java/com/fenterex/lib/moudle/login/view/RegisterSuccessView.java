/*
 * Shows the screen after a successful registration, with the saved account and password and a
 * button to enter the game. The constructor inflates the layout into this view and fills the two
 * labels from stored preferences. startCountDown then runs a timer that updates the closing hint
 * each second and, if the view is still on screen, clicks the enter button itself. Clicking enter
 * closes the hosting activity and brings back the register-scene float buttons. It then either
 * opens the bind-info screen or reports the login to the SDK listener.
 */
package com.fenterex.lib.moudle.login.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.views.activitys.LSBindInfoActivity;
import com.fenterex.FloatButton;
import com.fenterex.SdkGlobals;
import com.fenterex.FloatButtonManager;
import com.fenterex.PreferenceHelper;
import com.fenterex.ResourceHelper;

/**
 * 注册成功View
 */
public final class RegisterSuccessView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private LoginRegisterActivity activity;
    private View rootView;
    private CountDownTimer countDownTimer;
    /**
     * Timer length in ms. On the first tick 5050 / 1000 gives 5, so the hint starts at "5s" and
     * then drops by one each second.
     */
    private int countdownMillis = 5050; // 默认值
    
    private Button enterButton; // 立即进入
    private TextView accountInfoView; // 帐号信息
    private TextView pwdInfoView; // 密码信息
    private TextView closeTipsView; // 自动关闭文案
    
    public final View getView() {
        return rootView;
    }
    
    public RegisterSuccessView(Context context) {
        super(context);
        this.context = context;
        // The context must be the LoginRegisterActivity that hosts this view; any other context
        // fails this cast.
        activity = (LoginRegisterActivity) context;
        // Inflating with this view as the root attaches the layout and returns this same view, so
        // getView hands back the view itself.
        rootView = LayoutInflater.from(getContext()).inflate(ResourceHelper.getIdentifier(getContext(), "layout", "ls_view_register_success"), this);
        
        enterButton = (Button) rootView.findViewById(ResourceHelper.getIdentifier(getContext(), "id", "ls_btn_enter_game"));
        enterButton.setOnClickListener(this);
        
        accountInfoView = (TextView) rootView.findViewById(ResourceHelper.getIdentifier(getContext(), "id", "ls_text_account_info"));
        pwdInfoView = (TextView) rootView.findViewById(ResourceHelper.getIdentifier(getContext(), "id", "ls_text_pwd_info"));
        closeTipsView = (TextView) rootView.findViewById(ResourceHelper.getIdentifier(getContext(), "id", "ls_tv_close_tips"));
        
        // The stored account and password are inserted as format arguments into the ls_acc_ and
        // ls_pwd_ strings.
        String account = PreferenceHelper.getLoginAccount(context);
        String pwd = PreferenceHelper.getLoginPwd(context);
        accountInfoView.setText(context.getResources().getString(ResourceHelper.getIdentifier(context, "string", "ls_acc_"), account));
        pwdInfoView.setText(context.getResources().getString(ResourceHelper.getIdentifier(context, "string", "ls_pwd_"), pwd));
    }
    
    @Override
    public final void onClick(View v) {
        try {
            if (v == enterButton) {
                // Stopping the timer keeps onFinish from clicking the button a second time after a
                // manual click.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (activity != null) {
                    activity.finish();
                    // 显示悬浮按钮
                    SparseArray<FloatButton> floatButtons = FloatButtonManager.getInstance().getFloatButtons(FloatButtonManager.Scene.REGISTER);
                    // Only buttons already marked canShow are shown now. Every button then gets
                    // canShow set to true, so one skipped on this pass may show on a later one.
                    if (floatButtons != null) {
                        for (int i = 0; i < floatButtons.size(); i++) {
                            FloatButton button = floatButtons.valueAt(i);
                            if (button != null) {
                                if (button.canShow) {
                                    button.show();
                                }
                                button.canShow = true;
                            }
                        }
                    }
                }
                // If any of the three SDK flags is set, the player goes to the bind-info screen
                // first; the login is reported only when none is set.
                if (SdkGlobals.needBindPhone || SdkGlobals.needRealName || SdkGlobals.bindChoice) {
                    CoreData.getInstance().getContext().startActivity(LSBindInfoActivity.createIntent(CoreData.getInstance().getContext()));
                    return;
                } else {
                    // 直接登录
                    CoreData.getInstance().getListener().login(0, CoreData.getInstance().getUser().getToken());
                    return;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 开始注册成功DialogView自动关闭倒计时
     */
    public final void startCountDown() {
        // A later call reuses the same timer, and start() runs it again from the full
        // countdownMillis.
        if (countDownTimer == null) { // 计时器只创建一次
            countDownTimer = new CountDownTimer(countdownMillis, 1000) {
                
                @Override
                public void onTick(long millisUntilFinished) {
                    closeTipsView.setText(context.getResources().getString(ResourceHelper.getIdentifier(context, "string", "ls_count_down_time_close_tips"), millisUntilFinished / 1000 + "s"));
                }
                
                @Override
                public void onFinish() {
                    // The automatic click happens only while the view is visible, so a hidden view
                    // does not trigger the login on its own.
                    if (RegisterSuccessView.this.isShown()) {
                        enterButton.performClick();
                    }
                }
            };
        }
        countDownTimer.start();
    }
    
    public static abstract class RegReceiver extends BroadcastReceiver {
        
    }
}
