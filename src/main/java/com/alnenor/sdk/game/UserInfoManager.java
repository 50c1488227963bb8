package com.alnenor.sdk.game;

/**
 * The uid and token of the game's logged-in user, kept for a later login(true).
 */
public class UserInfoManager {
    private static final UserInfoManager instance = new UserInfoManager();
    private String uid;
    private String token;

    public static UserInfoManager inst() {
        return instance;
    }

    public void setUserInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public void clear() {
        uid = null;
        token = null;
    }
}
