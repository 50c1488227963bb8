package com.fenterex;

import android.content.Context;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.http.Callback;
import com.jh.my.show.ad.O_O;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The init reply's handler: on code 0 it keeps what the reply's data carries (float ball switches,
 * online report setting, native and ad log switches, config, update), then builds the platform:
 * the SDK's own (onUseSdkPlatform) for gamedata usesdk 1, else the channel's
 * (onUseChannelPlatform). A failed or refused init reaches LSListener.init(-1, msg), where the game
 * retries.
 */
public class SdkInitCallback implements Callback {
    private final SdkInitManager manager;
    private final Context context;

    public SdkInitCallback(SdkInitManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void callback(String reply) {
        JSONObject data;
        try {
            JSONObject json = new JSONObject(reply);
            if (json.optInt("code", -1) != 0) {
                CoreData.getInstance().getListener().init(-1, json.optString("msg"));
                return;
            }
            data = json.optJSONObject("data");
            if (data == null) {
                data = new JSONObject();
            }
        } catch (JSONException e) {
            CoreData.getInstance().getListener().init(-1, "初始化数据异常");
            return;
        }
        SdkConfig.ballSwitch = data.optInt("ball_switch");
        SdkConfig.floatBallHalfHide = data.optInt("ball_half_hide");
        if (data.has("online")) {
            PreferenceHelper.setPref(context, ConstantsHolder.keyMyOnline, data.optString("online"));
        }
        BaiduActionGate.getInstance().sdkEnabled = data.optInt("dmp_log") == 1;
        O_O.applySwitchConfig(data.toString());
        ConfigLoader.applyConfig(context, data.optJSONObject("config"));
        JSONObject update = data.optJSONObject("update");
        if (update != null) {
            showUpdate(update);
        }
        if (GameHolder.gameData.getUsesdk() == 1) {
            manager.listener.onUseSdkPlatform();
        } else {
            manager.listener.onUseChannelPlatform();
        }
    }

    /**
     * Opens UpdateDialog for the reply's update info. A file that an earlier download finished
     * (UpdateDialog keeps its length in "update_pref" under its name) goes straight to install.
     */
    private void showUpdate(JSONObject update) {
        ApkUtil.versionName = update.optString("version");
        File apkFile = new File(context.getFilesDir(), "update_" + ApkUtil.versionName + ".apk");
        boolean downloaded = apkFile.length() > 0
                && context.getSharedPreferences("update_pref", Context.MODE_PRIVATE).getLong(apkFile.getName(), -1) == apkFile.length();
        new UpdateDialog(context, update.optInt("force") == 1, update.optString("msg"), update.optString("url"), downloaded, apkFile).show();
    }
}
