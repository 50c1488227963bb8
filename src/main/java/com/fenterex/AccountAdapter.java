/*
 * Feeds the saved-accounts popup list. Each row shows an account name. Tapping the name closes the
 * popup and passes that account's name, password and login time to the callback. Tapping delete
 * removes the account from AccountStore and from the shared list, then logs out, closes the popup
 * once it is empty, or just redraws the list.
 */
package com.fenterex;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * The saved accounts' rows: a tap on the name picks the account, "删除" forgets it (and logs out
 * the form when it is the current user's).
 */
public class AccountAdapter extends BaseAdapter {
    private final Context context;
    private final PopupWindow popupWindow;
    private final LayoutInflater inflater;
    /**
     * The delete handler removes entries from this list directly, so the caller must pass a list
     * that can change size.
     */
    private final List<AccountEntry> accounts;
    /**
     * Each deleted account's name is compared with this, to tell whether the logged-in user's
     * account was removed.
     */
    private final String currentUser;
    private final PopupCallback callback;

    public AccountAdapter(Context context, PopupWindow popupWindow, LayoutInflater inflater, List<AccountEntry> accounts, String currentUser, PopupCallback callback) {
        this.context = context;
        this.popupWindow = popupWindow;
        this.inflater = inflater;
        this.accounts = accounts;
        this.currentUser = currentUser;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty popup.
        return accounts != null ? accounts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows get new listeners on every bind, so each click acts on the entry now at
        // this position, not an earlier one.
        View row = convertView != null ? convertView : inflater.inflate(ResourceHelper.getIdentifier(context, "layout", "ls_item_account"), parent, false);
        final AccountEntry entry = accounts.get(position);
        TextView name = row.findViewById(ResourceHelper.getIdentifier(context, "id", "ls_tv_item_account"));
        name.setText(entry.getAccount());
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the callback runs, so the form it fills is no longer
                // covered.
                popupWindow.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("uname", entry.getAccount());
                bundle.putString("upwd", entry.getPassword());
                bundle.putLong("loginTime", entry.getLoginTime());
                callback.onBundleResult(bundle);
            }
        });
        row.findViewById(ResourceHelper.getIdentifier(context, "id", "ls_tv_item_delete")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountStore.removeAccount(entry.getAccount());
                // AccountEntry does not override equals, so this removes exactly this row's
                // object, even when two entries share a name.
                accounts.remove(entry);
                if (entry.getAccount().equals(currentUser)) {
                    // For the current user the popup stays open and the callback handles logging
                    // out.
                    callback.onLogout();
                } else if (accounts.isEmpty()) {
                    popupWindow.dismiss();
                }
                // Runs in every case, so the deleted row disappears even when the popup stays
                // open.
                notifyDataSetChanged();
            }
        });
        return row;
    }
}
