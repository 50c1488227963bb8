/*
 * Shows a drop-down list of saved accounts under a trigger view and reports the chosen account
 * back through AccountCallback. showPopup fetches the list from AccountStore and builds the
 * PopupWindow once, on the first call that finds accounts; later calls only toggle it between
 * shown and dismissed. A CheckBox mirrors the open state: it is checked when the popup is built
 * and unchecked whenever the popup is dismissed. The adapter receives an internal PopupCallback
 * that forwards logout and account-saved events to the same AccountCallback.
 */
package com.fenterex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Keeps one PopupWindow for its lifetime. The trigger width, list height and callback passed on
 * the first build stay in effect even if later calls pass other values.
 */
public final class LoginAccountPopup {
    private Context context;
    PopupWindow popupWindow;
    private PopupCallback callback;
    private AccountAdapter adapter;

    private String currentUser;
    /**
     * Replaced on every showPopup call. Item clicks index into this field by position.
     */
    List<AccountEntry> accounts;

    // 构造方法
    public LoginAccountPopup(Context context, String currentUser) {
        this.context = context;
        this.currentUser = currentUser;
    }

    /**
     * Does nothing when AccountStore returns null or an empty list. Otherwise it shows the popup
     * below the trigger, or dismisses it if it is already showing, so a second tap on the trigger
     * closes the list.
     */
    public final void showPopup(final View trigger, final CheckBox cb, int listHeightDp, AccountCallback callback) {
        accounts = AccountStore.getAccounts();
        if (accounts == null) {
            return;
        }
        if (accounts.size() == 0) {
            return;
        }
        if (popupWindow == null) {
            buildPopup(trigger, cb, listHeightDp, callback);
        }
        // The checkbox is redrawn before showing so that its state is painted in step with the
        // popup.
        if (!popupWindow.isShowing()) {
            cb.invalidate();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                final int[] location = new int[2];

                // 将触发事件的控件的坐标保存至location中
                trigger.getLocationInWindow(location);

                popupWindow.showAsDropDown(trigger, 0, 0);
            } else {
                popupWindow.showAsDropDown(trigger);
            }
        } else {
            popupWindow.dismiss();
        }
    }

    // 构建账号弹出框
    private void buildPopup(final View trigger, final CheckBox cb, int listHeightDp, final AccountCallback accountCallback) {
        // Checked only here, when the popup is built. The dismiss listener below unchecks it.
        if (cb != null) {
            cb.setChecked(true);
        }
        // 初始化账号界面
        final ListView popupListView = (ListView) View.inflate(context, ResourceHelper.getIdentifier(context, "layout", "ls_listview_acc_more"), null);
        // Dismisses first, then passes the clicked entry's account, password and login time to the
        // caller's callback.
        popupListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }

                        accountCallback.onAccountSaved(
                                accounts.get(position).getAccount(),
                                accounts.get(position).getPassword(),
                                accounts.get(position).getLoginTime());
                    }
                });

        // 账号少于3个时高度自适应
        int height = accounts.size() < 3
                ? ViewGroup.LayoutParams.WRAP_CONTENT
                : ActivityUtils.dpToPx(context, listHeightDp);

        // 生成弹出框
        popupWindow = new PopupWindow(popupListView, trigger.getWidth(), height, true);
        // The popup is as wide as the trigger. Its height wraps the content for fewer than 3
        // accounts; otherwise it is listHeightDp converted to pixels, so with 2 accounts the list
        // just fits its rows.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focusable and outside-touchable, so a tap outside the list or the back key dismisses it,
        // which in turn fires the dismiss listener.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(
                new PopupWindow.OnDismissListener() {
                    @Override
                    public final void onDismiss() {
                        if (cb != null) {
                            cb.setChecked(false);
                        }
                    }
                });

        // 生成弹出框回调
        callback =
                new PopupCallback() {
                    // Handed to the adapter, which calls these methods for actions taken on
                    // individual rows.
                    @Override
                    public final void onLogout() {
                        accountCallback.onLogout();

                        popupWindow.dismiss();
                    }

                    @Override
                    public final void onBundleResult(Bundle bundle) {
                        // Falls back to 0 when the bundle carries no login time.
                        long loginTime = bundle.getLong("loginTime",0);

                        accountCallback.onAccountSaved(
                                bundle.getString("uname"),
                                bundle.getString("upwd"),loginTime);
                    }

                    @Override
                    public final void onAccountSaved(String account, String password, long loginTime){
                        accountCallback.onAccountSaved(account, password, loginTime);
                        // Refreshes the popup in place rather than closing it after a save.
                        popupWindow.update();
                    }
                };

        // 实例化PopupAdapter
        adapter =
                new AccountAdapter(context, popupWindow, ((Activity) context).getLayoutInflater(), accounts, currentUser, callback);

        // 设置数据源
        popupListView.setAdapter(adapter);
        // The adapter reads the accounts list passed in at construction; this call makes the list
        // draw its rows immediately.
        adapter.notifyDataSetChanged();
    }

    // 定义回调接口
    public interface AccountCallback {
        /**
         * Forwarded when a row asks to log out; the popup is dismissed right after.
         */
        void onLogout();

        /**
         * The login time is 0 when it arrives from a bundle that lacks it.
         */
        void onAccountSaved(String username, String password, long loginTime);
    }
}
