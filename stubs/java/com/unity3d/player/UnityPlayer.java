// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer): a plain empty view
// with the members UnityPlayerActivity calls. UnitySendMessage records and prints what the game's
// scripts would receive.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Messages sent to the game, as "obj.method(msg)", oldest first. */
    public static final List<String> messages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        String line = obj + "." + method + "(" + msg + ")";
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println("Unity <- " + line);
    }

    public void start() {
    }

    public void stop() {
    }

    public void destroy() {
    }

    public void lowMemory() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
