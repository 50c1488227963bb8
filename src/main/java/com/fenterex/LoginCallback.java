/*
 * Handles the server reply for the automatic login that FastLoginDialog starts. If
 * LoginResultChecker accepts the reply, it switches the tip to the success text and schedules
 * message 1 so the dialog stays up for at least displayDuration. Otherwise it reads the reply's
 * "msg" field. For a wrong-password reply it also clears the saved password and saves the account
 * entry again without it. Every failure path, including exceptions, turns auto-login off, shows a
 * toast and schedules message 2.
 */
package com.fenterex;

import android.content.Context;

import com.fenterex.lib.http.Callback;
import com.fenterex.lib.utils.ToastUtil;

import org.json.JSONObject;

import java.util.List;

final class LoginCallback implements Callback {

    final FastLoginDialog dialog;
    final Context context;
    final String account, password;

    LoginCallback(FastLoginDialog dialog, Context context, String loginAccount, String loginPassword) {
        this.dialog = dialog;
        this.context = context;
        this.account = loginAccount;
        this.password = loginPassword;
    }

    @Override
    public void callback(String callBackData) {
        // A disabled button means the dialog was dismissed or change-account was chosen, so a late
        // reply does nothing.
        if (!dialog.changeAccountButton.isEnabled()) {
            return;
        }
        try {
            // Checks the credentials copied when the request was sent, while the text below shows
            // the dialog's current account field.
            if (LoginResultChecker.isLoginSuccess(context, callBackData, account, password, false)) {
                dialog.tipsText.setText(FastLoginDialog.fromHtml(String.format(dialog.tipsFormat, dialog.account, dialog.successText)));

                // For example, if show() was at t = 0 and the reply arrives at 2200 ms, message 1
                // is delayed by 800 ms. At 3500 ms it is sent at once.
                long elapsed = System.currentTimeMillis() - dialog.startTime;
                if (elapsed < dialog.displayDuration) {
                    //到最小显示时间延迟触发
                    dialog.handler.sendEmptyMessageDelayed(1, dialog.displayDuration -  elapsed);
                } else {
                    dialog.handler.sendEmptyMessage(1);
                }
            } else {
                //登录出现问题
                String msg = new JSONObject(callBackData).getString("msg");
                // 如果是密码错误的情况，清空密码
                if (msg.contentEquals("密码错误!")) {
                    // 清空登录信息
                    PreferenceHelper.setLoginPwd(context, "");
                    PreferenceHelper.setLoginAuto(context, false);
                    String phone = "";
                    String appName = "";
                    String uid = "";
                    // Copies phone, app name and uid from each stored entry matching the account
                    // and removes it. If nothing matches, these stay empty.
                    List<AccountEntry> accountList = AccountStore.getAccounts();
                    if ((accountList != null) && (!accountList.isEmpty())) {
                        for (int i = 0; i < accountList.size(); i++) {
                            if (accountList.get(i).getAccount().equals(account)) {
                                phone = accountList.get(i).getPhone();
                                appName = accountList.get(i).getAppname();
                                uid = accountList.get(i).getUid();
                                AccountStore.removeAccount(account);
                            }
                        }
                    }
                    // The account is added back with an empty password, keeping any copied fields.
                    AccountEntry accountEntry = new AccountEntry();
                    accountEntry.setAccount(account);
                    accountEntry.setPhone(phone);
                    accountEntry.setAppname(appName);
                    accountEntry.setUid(uid);
                    accountEntry.setPassword("");
                    AccountStore.addAccount(accountEntry);
                    PreferenceHelper.setLoginUid(context, uid);
                }
                // Auto-login is turned off for every failed reply, not only for a wrong password.
                PreferenceHelper.setLoginAuto(context, false);
                ToastUtil.mctoast(context, msg, 0L);

                // After 300 ms, message 2 closes the dialog and opens manual login.
                dialog.handler.sendEmptyMessageDelayed(2, 300);
            }
        } catch (Exception e) {
            // Also catches failures from the checker and from reading the JSON, and takes the same
            // fallback path.
            PreferenceHelper.setLoginAuto(context, false);
            ToastUtil.toast(context, "登录异常：" + e.getMessage());

            dialog.handler.sendEmptyMessageDelayed(2, 300);
        }
    }
}
