/*
 * Adapts the Xiaomi game-center SDK to the platform layer: initialisation records user consent,
 * login and payment hand the SDK's result codes to a main-thread Handler, and exit and role
 * reporting forward to the SDK. The Handler turns those codes into LSListener callbacks or a
 * partner login. Login and payment callbacks never call the listener directly; they post a message
 * whose what picks the branch and whose arg1 carries the SDK code, so listener calls run on the
 * main thread whichever thread the SDK answers on. Every SDK call casts the given Context to
 * Activity, so callers must pass an Activity.
 */
package com.fenterex.lib.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenterex.lib.LSListener;
import com.fenterex.lib.bean.PartnerLoginBean;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.model.order.LSOrder;
import com.fenterex.lib.utils.Logger;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.json.JSONObject;

public class XiaoMi extends BasePlatform {

    /**
     * Message kinds for mainHandler; arg1 of each message holds the SDK result code.
     */
    private static final int MSG_WHAT_LOGIN = 1;
    private static final int MSG_WHAT_PAY = 2;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread even when SDK callbacks
     * arrive on another thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == MSG_WHAT_LOGIN) {
                // Login codes: 0 goes on to the server-side partner login, the cancel code reports
                // 205, and the in-progress code and any unlisted code report -1.
                switch (message.arg1) {
                case -18006: {
                    lsListener.login(-1, "登录进行中");
                    Logger.d("登录回调监听：登录正在进行中，返回203");
                    break;
                }
                case 0: {
                    // obj is read only on success, where it is the MiAccountInfo passed by
                    // finishLoginProcess; its session id becomes the partner token, and the uid
                    // and the game's appid are added as extra fields.
                    MiAccountInfo miAccountInfo = (MiAccountInfo) message.obj;
                    loginByPartner(context,
                            new PartnerLoginBean(miAccountInfo.getSessionId())//
                                    .put("puid", miAccountInfo.getUid())//
                                    .put("appid", gameData.getAppid())
                    );
                    break;
                }
                case -12: {
                    lsListener.login(205, "取消登录");
                    Logger.d("登录回调监听：取消登录，返回205");
                    break;
                }
                default: {
                    lsListener.login(-1, "登录失败:" + message.arg1);
                    break;
                }
                }
            } else if (message.what == MSG_WHAT_PAY) {
                Logger.d("MI 支付返回code:" + message.arg1);
                // Pay codes: 0 reports success, the cancel code calls payCancel, and the
                // in-progress code or any other code reports failure through paySuccess with -1,
                // with the code appended to the message in the default case.
                switch (message.arg1) {
                case 0: {
                    // 支付成功
                    lsListener.paySuccess(0, "");
                    break;
                }
                case -18006: {
                    // 支付中
                    lsListener.paySuccess(-1, "当前有交易正在进行中");
                    break;
                }
                case -18004: {
                    // 支付取消
                    lsListener.payCancel();
                    break;
                }
                default: {
                    // 支付失败
                    lsListener.paySuccess(-1, "购买失败，请稍后重试:" + message.arg1);
                    break;
                }
                }
            }
        }
    };

    public XiaoMi(Context context, GameData gameData, LSListener lsListener) {
        super(context, gameData, lsListener);
    }


    @Override
    public void initPlatform(Context context) {
        // Records the user's consent with the SDK; the listener is told init succeeded without
        // waiting for any SDK result.
        MiCommplatform.getInstance().onUserAgreed((Activity) context);
        lsListener.init(0, "初始化成功！");
    }

    @Override
    protected void loginPlatform(final Context context, LSListener lsListener) {
        Logger.d("xiaomi-loginPlatform");
        MiCommplatform.getInstance().miLogin((Activity) context,
                new OnLoginProcessListener() {
                    @Override
                    public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                        Logger.d("调用登录接口:小米登录完成，开始处理逻辑");
                        // The SDK code goes in arg1 and the account in obj; all handling is
                        // deferred to mainHandler.
                        mainHandler.obtainMessage(MSG_WHAT_LOGIN, code, 0, accountInfo).sendToTarget();
                    }
                });

    }

    @Override
    protected void payPlatform(Context context, LSOrder lsOrder, String productID, LSListener lsListener) {
        Logger.d("xiaomi-payPlatform:" + productID);

        // Built from the order: its number fills both the order id and the custom field, and its
        // amount is divided by 100, so an amount of 600 becomes 6.
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        //商户的订单号
        miBuyInfo.setCpOrderId(lsOrder.getDosn());
        //自定义字段
        miBuyInfo.setCpUserInfo(lsOrder.getDosn());

        //价格设置
        miBuyInfo.setAmount(lsOrder.getDmoney() / 100);

        //附加信息
        Bundle mBundle = new Bundle();
        // Role details come from gameInfo; miBundle drops blank values, so a missing drvip
        // (optString gives "") leaves no vip key in the extras rather than an empty one.
        miBundle(mBundle, "balance", gameInfo.optString("drbalance"));
        miBundle(mBundle, "vip", gameInfo.optString("drvip"));
        miBundle(mBundle, "lv", gameInfo.optString("drlevel"));
        miBundle(mBundle, "partyName", gameInfo.optString("dparty"));
        miBundle(mBundle, "roleName", gameInfo.optString("drname"));
        miBundle(mBundle, "roleId", gameInfo.optString("drid"));
        miBundle(mBundle, "serverName", gameInfo.optString("dsname"));// 区服名称

        miBuyInfo.setExtraInfo(mBundle);

        MiCommplatform.getInstance().miUniPay((Activity) context, miBuyInfo, new OnPayProcessListener() {

            @Override
            public void finishPayProcess(int code) {
                // Only the code is forwarded; the outcome is decided in mainHandler's pay branch.
                mainHandler.obtainMessage(MSG_WHAT_PAY, code, 0).sendToTarget();
            }
        });
    }


    /**
     * Puts value under key only when it is non-null and non-empty.
     */
    private static void miBundle(Bundle bundle, String key, String value) {
        if (value != null && !value.equals("")) {
            bundle.putString(key, value);
        }
    }


    @Override
    public void exit(final Context context) {
        MiCommplatform.getInstance().miAppExit((Activity) context,
                new OnExitListner() {
                    @Override
                    public void onExit(int code) {
                        // Only code 10001 goes on to the base-class exit; any other code leaves
                        // the app running.
                        if (code == 10001) {
                            XiaoMi.super.exit(context);
                        }
                    }
                });
    }


    @Override
    public void reportData(JSONObject gameInfo) {
        // The base class sees every report first; the SDK gets role data only for eid 31, 32 or
        // 35, and optInt yields 0 for a missing eid, so nothing is submitted then.
        super.reportData(gameInfo);

        int eid = gameInfo.optInt("eid");
        if (eid == 31 || eid == 32
                || eid == 35) {
            RoleData mRole = new RoleData();
            // optString yields an empty string for missing keys, so absent fields are sent empty
            // instead of throwing.
            mRole.setLevel(gameInfo.optString("drlevel"));
            mRole.setRoleId(gameInfo.optString("drid"));// 游戏角色id
            mRole.setRoleName(gameInfo.optString("drname")); // 游戏角色的名字
            mRole.setServerId(gameInfo.optString("dsid"));// 游戏的服务器id
            mRole.setServerName(gameInfo.optString("dsname"));// 游戏服务器名

            MiCommplatform.getInstance().submitRoleData((Activity) context, mRole);
        }
    }
}
