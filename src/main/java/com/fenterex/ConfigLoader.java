/*
 * Applies a server-sent JSON configuration to the SDK's shared state. Most string entries are
 * copied into static fields on AgreementType, and the partner value is also saved to preferences.
 * Each notice entry is recorded and tracked. When the float ball is enabled, the first ball URL
 * gets a dialog that a shared floating view shows and tears down. Each window entry is then opened
 * through WindowRouter in array order.
 */
package com.fenterex;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

import com.fenterex.lib.CoreData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigLoader {

    /**
     * A null config is ignored. JSONObject.isNull is true for a missing key as well as for an
     * explicit JSON null, so any field not sent keeps its current static value rather than being
     * cleared.
     */
    static void applyConfig(Context context, JSONObject config) {
        if (config == null) {
            return;
        }
        if (!config.isNull("login")) {
            AgreementType.login = config.optString("login");
        }
        if (!config.isNull("event")) {
            AgreementType.event = config.optString("event");
        }
        if (!config.isNull("quit")) {
            AgreementType.quit = config.optString("quit");
        }
        if (!config.isNull("order")) {
            AgreementType.order = config.optString("order");
        }
        if (!config.isNull("reg")) {
            AgreementType.reg = config.optString("reg");
        }
        // Unlike the other fields, partner is also persisted to preferences under keyPartner.
        if (!config.isNull("partner")) {
            AgreementType.partner = config.optString("partner");
            PreferenceHelper.setPref(context, ConstantsHolder.keyPartner, AgreementType.partner);
        }
        // notice
        JSONArray noticeArray = config.optJSONArray("notice");
        if (noticeArray != null) {
            // The try wraps the whole loop, so a JSONException ends it at the failing entry;
            // entries stored and tracked before it stay applied.
            try {
                for (int i = 0; i < noticeArray.length(); i++) {
                    String noticeKey = noticeArray.getString(i);
                    // Each notice string is stored in noticeMap under itself as both key and
                    // value, then passed to ClickTracker.
                    AgreementType.noticeMap.put(noticeKey, noticeArray.getString(i));
                    ClickTracker.track(context, noticeKey);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // h5协议
        JSONObject h5Object = config.optJSONObject("h5");
        // These fields are only read when "h5" is a JSON object; any other type for that key is
        // skipped without error.
        if (h5Object != null) {
            if (!h5Object.isNull("forgetpwd")) {
                AgreementType.forgetPwd = h5Object.optString("forgetpwd");
            }
            if (!h5Object.isNull("is_bind_phone")) {
                AgreementType.isBindPhone = h5Object.optString("is_bind_phone");
            }
            if (!h5Object.isNull("server_desc")) {
                AgreementType.USER_AGREEMENT = h5Object.optString("server_desc");
            }
            if (!h5Object.isNull("privacy")) {
                AgreementType.PRIVACY_POLICY = h5Object.optString("privacy");
            }
            if (!h5Object.isNull("server_list")) {
                AgreementType.serverList = h5Object.optString("server_list");
            }
            if (!h5Object.isNull("help")) {
                AgreementType.help = h5Object.optString("help");
            }
        }

        // The float ball needs ballSwitch non-zero and a "ball" entry; only the first URL is
        // used, and an empty one shows nothing.
        if (SdkConfig.ballSwitch != 0 && !config.isNull("ball")) {
            // display float ball
            JSONArray ball = config.optJSONArray("ball");
            if (ball != null && ball.length() > 0) {
                String url = ball.optString(0);
                if (!TextUtils.isEmpty(url)) {
                    // The dialog is built from the application-level context held by CoreData,
                    // while the float view below is built from the current activity.
                    final NoticeDialog3 noticeDialog = NoticeDialog3.create(CoreData.getInstance().getContext(), url);
                    final FloatWindowHolder holder = FloatWindowHolder.getInstance();
                    Activity activity = CoreData.getInstance().getActivity();
                    // Only a floatBallHalfHide value of exactly 1 enables half-hiding; any other
                    // value disables it.
                    boolean halfHide = SdkConfig.floatBallHalfHide == 1;
                    FloatClickListener listener = new FloatClickListener() {
                        @Override
                        public void onShow(FloatWelfareView floatView) {
                            if (noticeDialog != null) {
                                // Posting to the float view defers show() until the view's thread
                                // has finished its current work, instead of showing it inside the
                                // callback.
                                floatView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        noticeDialog.show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onDismiss() {
                            if (noticeDialog != null) {
                                // Removing the "mengyou" JavaScript interface before destroying
                                // the WebView detaches the page's bridge, and destroy releases the
                                // WebView.
                                noticeDialog.webView.removeJavascriptInterface("mengyou");
                                noticeDialog.webView.destroy();
                            }
                        }
                    };
                    // All reads and writes of the holder's window manager, view and layout params
                    // happen under its lock, so two config loads cannot both create or re-add the
                    // view.
                    synchronized (holder) {
                        // an already shown float view is re-attached
                        if (holder.windowManager != null && holder.floatView != null) {
                            holder.floatView.animate().cancel();
                            holder.floatView.resetState();
                            holder.removeFloatView();
                            holder.addFloatView(holder.floatView, holder.layoutParams);
                        }
                        // With no current activity, neither a window manager nor a new view can be
                        // created, so nothing new is shown.
                        if (activity != null) {
                            if (holder.windowManager == null) {
                                holder.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                            }
                            if (holder.floatView == null) {
                                holder.floatView = new FloatWelfareView(activity);
                                holder.floatView.setListener(listener);
                                holder.floatView.setHalfHide(halfHide);
                                holder.layoutParams = FloatWindowHolder.createLayoutParams(activity);
                                // A new view is created only when none exists. It gets this call's
                                // listener and half-hide flag before being added, so its first
                                // onShow already has the dialog.
                                holder.addFloatView(holder.floatView, holder.layoutParams);
                            }
                        }
                    }

                }
            }
        }

        // modalwindow
        JSONArray windowArray = config.optJSONArray("window");
        if (windowArray != null) {
            for (int i = 0; i < windowArray.length(); i++) {
                // Each window string is opened with the INIT action and its index in the array, so
                // a router can tell the entries apart by position.
                WindowRouter.getInstance().open(CoreData.getInstance().getContext(), WindowRouter.Action.INIT, i, windowArray.optString(i));
            }
        }

    }
}
