/*
 * Every change reads the whole array, edits the resulting list and writes it all back under one
 * preferences key. Nothing is cached, so each call sees the last saved state.
 */
package com.fenterex;

import android.content.Context;

import com.fenterex.lib.app.LSApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The saved logins, oldest first, kept as a JSON array in the SDK's preferences. */
public final class AccountStore {
    public static List<AccountEntry> getAccounts() {
        List<AccountEntry> list = new ArrayList<>();
        try {
            // A missing key reads as "[]", so a first run gives an empty list. A malformed element
            // stops parsing and returns the entries read before it.
            JSONArray array = new JSONArray(BasePreferences.getPref(context(), ConstantsHolder.keyLsAccounts, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                AccountEntry entry = new AccountEntry();
                // optString gives "" for an absent key, so read entries never have a null account.
                entry.setAccount(item.optString("account"));
                entry.setPassword(item.optString("pwd"));
                entry.setPhone(item.optString("phone"));
                entry.setAppname(item.optString("appname"));
                entry.setUid(item.optString("uid"));
                entry.setLoginTime(item.optLong("time"));
                list.add(entry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /** Appends the entry as the newest, stamped with the time it was saved. */
    public static void addAccount(AccountEntry entry) {
        // Any time already on the entry is replaced, so a re-saved account counts as newest.
        entry.setLoginTime(System.currentTimeMillis());
        List<AccountEntry> list = getAccounts();
        list.add(entry);
        save(list);
    }

    public static void removeAccount(String account) {
        List<AccountEntry> list = getAccounts();
        // Walking backwards keeps each removal from shifting the next candidate, so every entry
        // with that name is removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getAccount().equals(account)) {
                list.remove(i);
            }
        }
        save(list);
    }

    private static void save(List<AccountEntry> list) {
        JSONArray array = new JSONArray();
        try {
            for (AccountEntry entry : list) {
                // Android's JSONObject drops a key whose value is null, so a null phone, for
                // example, reads back as "".
                array.put(new JSONObject().put("account", entry.getAccount()).put("pwd", entry.getPassword())
                        .put("phone", entry.getPhone()).put("appname", entry.getAppname()).put("uid", entry.getUid())
                        .put("time", entry.getLoginTime()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply changes the in-memory preferences at once, so an immediate getAccounts sees this
        // list.
        BasePreferences.setPref(context(), ConstantsHolder.keyLsAccounts, array.toString());
    }

    private static Context context() {
        return LSApplication.getInstance();
    }
}
