/*
 * Forwards SDK events to the game's Unity scripts: each method calls UnitySendMessage with one
 * object name, a script method name and one string argument, which is JSON for login and empty
 * otherwise.
 */
package com.alnenor.sdk.game;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the SDK's results to the game's scripts, on the Unity object that listens for them.
 */
public class CallbackCenterUnity {
    private static final String GAME_OBJECT = "SDKCallback";

    public static void loginSuccess(String uid, String token) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "loginSuccess", json.toString());
    }

    public static void changeAccount() {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "changeAccount", "");
    }

    public static void gameExit() {
        // Script method names are matched exactly, so the receiving handler must be spelled
        // GameExit, with a capital G.
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "GameExit", "");
    }
}
