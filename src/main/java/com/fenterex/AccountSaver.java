package com.fenterex;

import android.content.Context;

/** Saves a login as the newest entry of AccountStore, replacing the account's older one. */
public final class AccountSaver {
    public static void saveAccount(Context context, String uid, String account, String password, String phone) {
        AccountStore.removeAccount(account);
        AccountEntry entry = new AccountEntry();
        entry.setAccount(account);
        entry.setPassword(password);
        entry.setPhone(phone);
        entry.setAppname(DeviceUtil.getGameName(context));
        entry.setUid(uid);
        AccountStore.addAccount(entry);
    }
}
