package com.fenterex.lib.platform;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.fenterex.AccountEntry;
import com.fenterex.AccountStore;
import com.fenterex.FastLoginDialog;
import com.fenterex.FloatButton;
import com.fenterex.FloatButtonManager;
import com.fenterex.IntentNavigator;
import com.fenterex.PreferenceHelper;
import com.fenterex.SdkFlags;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.model.order.LSOrder;

import java.util.List;

/**
 * The SDK's own account system and web pay.
 */
public class CorePlatform extends BasePlatform {

    public CorePlatform(Context context, GameData gameData, LSListener lsListener) {
        super(context, gameData, lsListener);
    }

    @Override
    public void initPlatform(Context context) {
        lsListener.init(0, "初始化成功！");
    }

    /**
     * The saved account and password (else the newest saved login) log in by themselves in the
     * fast-login bar; without them the login screen opens.
     */
    @Override
    protected void loginPlatform(Context context, LSListener lsListener) {
        String account = PreferenceHelper.getLoginAccount(context);
        String password = PreferenceHelper.getLoginPwd(context);
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            List<AccountEntry> list = AccountStore.getAccounts();
            if (list != null && list.size() > 0) {
                account = list.get(list.size() - 1).getAccount();
                password = list.get(list.size() - 1).getPassword();
            }
        }
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            IntentNavigator.openLoginRegister(context, 4);
            return;
        }
        FastLoginDialog dialog = new FastLoginDialog(context);
        dialog.account = account;
        dialog.password = password;
        dialog.show();
    }

    /**
     * Back in the game (the login screen or the float menu closed): a logged-in user's float
     * buttons show again; the button hides itself while its menu is open.
     */
    @Override
    public void onResume() {
        SparseArray<FloatButton> buttons = FloatButtonManager.getInstance().getFloatButtons(FloatButtonManager.Scene.REGISTER);
        if (isLogin(context) && !SdkFlags.isFloatMenuShowing) {
            for (int i = 0; i < buttons.size(); i++) {
                if (buttons.valueAt(i).canShow) {
                    buttons.valueAt(i).show();
                }
            }
        }
    }

    /**
     * Web pay: the order's pay page, which the server's order reply gives (BasePlatform.pay hands
     * it on as productID), in WebViewActivity. The page's SdkWeb paycallback answers
     * LSListener.paySuccess and closes it.
     */
    @Override
    protected void payPlatform(Context context, LSOrder lsOrder, String productID, LSListener lsListener) {
        IntentNavigator.openWebView(context, lsOrder.getDpname(), productID);
    }
}
