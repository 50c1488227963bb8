package com.fenterex.lib.core;

import android.content.Context;

import com.fenterex.lib.ILSApi;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.platform.XiaoMi;

/**
 * The SDK as this game's channel build ships it: the channel platform is Xiaomi's.
 */
public class LSCore extends GameCore {
    private static final LSCore instance = new LSCore();

    public static LSCore getInstance() {
        return instance;
    }

    @Override
    public ILSApi getPlatform(Context context, GameData gameData, LSListener callback) {
        return new XiaoMi(context, gameData, callback);
    }
}
