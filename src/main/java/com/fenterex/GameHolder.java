/*
 * Holds game data in a static field and an instance listener for picking a platform.
 */
package com.fenterex;

import com.fenterex.lib.model.init.GameData;

public class GameHolder {
    public static GameData gameData;

    public interface Listener {
        void onUseSdkPlatform();

        void onUseChannelPlatform();
    }

    public Listener listener;
}
