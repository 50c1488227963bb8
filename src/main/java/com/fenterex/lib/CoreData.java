package com.fenterex.lib;

import android.app.Activity;
import android.content.Context;

import com.fenterex.DeviceInfo;
import com.fenterex.lib.app.LSApplication;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.model.order.LSOrder;

import java.lang.ref.WeakReference;

/**
 * Process-wide SDK state: the current Activity, the game's listener, the logged-in user, the last
 * order and the game data.
 */
public final class CoreData {
    private static final CoreData instance = new CoreData();

    private WeakReference<Activity> activity;
    private LSListener listener;
    private User user;
    private LSOrder order;
    private GameData gameData;

    public static CoreData getInstance() {
        return instance;
    }

    /** The logged-in user, as the login reply gives it. */
    public static class User {
        public String uid;
        public String token;
        public String nick;
        public String account;

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public String getNick() {
            return nick;
        }

        public String getAccount() {
            return account;
        }
    }

    public void refreshSDKActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activity != null ? activity.get() : null;
    }

    /** The current Activity, or the application before any Activity is known. */
    public Context getContext() {
        Activity current = getActivity();
        return current != null ? current : LSApplication.getInstance();
    }

    public LSListener getListener() {
        return listener;
    }

    public void setListener(LSListener listener) {
        this.listener = listener;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setOrder(LSOrder order) {
        this.order = order;
    }

    public void setGameData(GameData gameData) {
        this.gameData = gameData;
    }

    /** The network as DeviceInfo names it: NO_NET, WIFI, 2G, 3G, 4G or UNKNOWN. */
    public String getNetworkType() {
        return new DeviceInfo().network;
    }
}
