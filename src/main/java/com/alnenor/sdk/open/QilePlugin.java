/*
 * Bridges the game's plugin calls to the LSCore SDK and reports SDK results back through
 * CallbackCenterUnity. init stores the host activity and must run first, because initQkNotifiers
 * registers an LSListener and starts SDK initialization with that activity, and later calls pass
 * the same activity to LSCore. Login results are cached in UserInfoManager. login reads that cache
 * to replay an earlier login without contacting the SDK, and the logout callback and failed logins
 * clear it. pay and sendExtraData turn JSON from the game into SDK order and event objects.
 */
package com.alnenor.sdk.open;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.fenterex.lib.LSListener;
import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.model.LSEventData;
import com.fenterex.lib.model.order.LSOrder;
import com.alnenor.sdk.game.CallbackCenterUnity;
import com.alnenor.sdk.game.QileApkInfoHelper;
import com.alnenor.sdk.game.QileDeviceInfoHelper;
import com.alnenor.sdk.game.UserInfoManager;

import org.json.JSONObject;

public class QilePlugin {
    private static QilePlugin qileSDK;
    private static final Object _lock = new Object();

    private Activity _activity;

    private boolean isswithuid = false;

    /**
     * Lazily creates the single shared instance. The second null check inside the lock stops two
     * threads that both saw null on the first check from each creating one.
     */
    public static QilePlugin inst() {
        if (qileSDK == null) {

            synchronized (_lock) {
                if (qileSDK == null) {
                    qileSDK = new QilePlugin();
                }
            }
        }
        return qileSDK;
    }

    public Activity getActivity() {
        return _activity;
    }

    public String getPlatId() {
        return "300";
    }

    public void init(Activity activity) {
        // Stored before initQkNotifiers runs, since the listener's toasts, the retry post and the
        // SDK init call all read this field.
        _activity = activity;

        String gameName = QileApkInfoHelper.getMetaData("app_name");

        initQkNotifiers();
    }

    public void log(String msg) {
        Log.i("qilesdk", msg);
    }

    private void initQkNotifiers() {

        LSCore.getInstance().addCallback(new LSListener() {
            @Override
            public void init(int state, String msg) {
                // State 0 resets the retry counter, so a later failed init gets the full three
                // retries again.
                if (state == 0) {
                    //初始化成功
                    initRetry = 0;
                    log("初始化成功:" + msg);

                } else {
                    //初始化失败
                    log("初始化失败:" + msg);
                    // Each failure increments initRetry before showing it and reruns LSCore init
                    // on the main looper after 1500 ms. For example, the first three failures show
                    // counts 1, 2 and 3. The fourth, with initRetry already 3, only shows the
                    // restart toast.
                    if (initRetry < 3) {
                        Toast.makeText(_activity, "初始化失败正在重试 " + (++initRetry) + "次", Toast.LENGTH_LONG).show();

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LSCore.getInstance().init(_activity);
                            }
                        }, 1500);

                    } else {
                        Toast.makeText(_activity, "初始化失败请尝试重启游戏", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void login(int state, String msg) {
                if (state == 0) {

                    // On success, uid and token are read back from LSCore rather than from msg.
                    // They are cached for login's replay path, then sent to the game.
                    String uid = LSCore.getUserId(_activity);
                    String loginToken = LSCore.getToken(_activity);
                    log("登入成功token:" + msg + " uid: " + uid + " token: " + loginToken);
                    UserInfoManager.inst().setUserInfo(uid, loginToken);
                    CallbackCenterUnity.loginSuccess(uid, loginToken);
                } else if (205 != state) {

                    log("登陆失败: " + msg);

                    UserInfoManager.inst().clear();
                }

            }

            @Override
            public void logout() {
                // The cache is cleared before the game is notified, so a login(true) made in
                // response goes to the SDK instead of replaying the old account.
                UserInfoManager.inst().clear();
                //切换账号回调
                CallbackCenterUnity.changeAccount();
            }

            @Override
            public void paySuccess(int state, String msg) {

            }

            @Override
            public void payCancel() {

            }

            @Override
            public void exit() {
                // The game is told about the exit before System.exit(0) ends the process, because
                // nothing after that call runs.
                CallbackCenterUnity.gameExit();
                System.exit(0);
            }

        });
        LSCore.getInstance().init(_activity);
    }

    private int channelType;

    private int initRetry = 0;

    /**
     * With true, a cached uid or token (either one non-null is enough) is replayed to the game as
     * a success without calling the SDK. With no cache, or with false, SDK login is started, and
     * passing false also sets the isswithuid field to true.
     */
    public void login(boolean isswithuid) {
        if (isswithuid) {
            //登入前判断断是否登入过游戏
            if (UserInfoManager.inst().getUid() != null || UserInfoManager.inst().getToken() != null) {

                CallbackCenterUnity.loginSuccess(UserInfoManager.inst().getUid(), UserInfoManager.inst().getToken());

            } else {
                LSCore.getInstance().login(_activity);
            }
        } else {
            this.isswithuid = true;
            LSCore.getInstance().login(_activity);
        }
    }

    public void swtichLogin() {
        //切换账号登陆方法
        log("切换账号swtichLogin");
        // The SDK logout leads to the listener's logout callback, which clears the cache and
        // reports the account change to the game.
        LSCore.getInstance().logout(_activity);
    }

    public void userCenter() {
    }

    public void exchangeAccount() {
    }

    public void pay(JSONObject payData) {
        // Every key read below must be present, and money and userlevel must be integers.
        // Otherwise the exception is caught, only a short toast is shown and no order reaches
        // LSCore.
        try {
            String appId = QileDeviceInfoHelper.inst().getAppID();
            int payCurrType = 10;
            QileDeviceInfoHelper.inst().getPayUrl();

            LSOrder order = new LSOrder();
            order.setDoid(payData.getString("orderid"));//订单号
            order.setDradio(payCurrType);
            // money arrives in whole units and is sent multiplied by 100, so money 6 becomes 600.
            order.setDmoney(payData.getInt("money") * 100);
            order.setDsid(payData.getString("zoneid"));
            order.setDsname(payData.getString("zonename"));
            order.setDrid(payData.getString("roleid"));
            order.setDrname(payData.getString("username"));
            order.setDrLevel(payData.getInt("userlevel"));
            // The app ID is joined to the game's extra data with a comma, so app ID A and extrdata
            // x give "A,x".
            order.setDext(appId + "," + payData.getString("extrdata"));
            order.setDpid(payData.getString("pointid"));
            order.setDpname(payData.getString("pointid"));
            order.setDpdesc(payData.getString("itemdesc"));

            LSCore.getInstance().pay(_activity, order);

            log("支付参数:" + order.toString());

        } catch (Exception ex) {
            Toast.makeText(getActivity(), "参数不正确,extdata不能为空:" + ex.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    public void checkPrevent(int isOpen) {
    }

    public void adaption() {
    }

    public String invokeMethod(final JSONObject data) {
        //主动调用方法
        try {
            String method = data.getString("method");
            JSONObject params = null;
            if (data.has("params")) {
                params = data.getJSONObject("params");
            }

        } catch (Exception e) {
        }

        return "";
    }

    /**
     * A value of 2 asks the SDK to exit, 4 kills the process directly, and any other value does
     * nothing.
     */
    public void onFinish(int isOpen) {
        // 退出游戏
        if (isOpen == 2) {
            LSCore.getInstance().exit(_activity);
        } else if (isOpen == 4) {
            android.os.Process.killProcess(android.os.Process.myPid());

        }
    }

    private void showToast(String str) {
    }

    public void sendExtraData(JSONObject data) {

        // Every key read below must exist with a convertible type, or the exception is printed and
        // no event is reported. rolecreatetime is read both as an int and as a string, so it must
        // also parse as an int.
        try {
            String uid = data.getString("uid");

            String roleid = data.getString("roleid");
            String zoneid = data.getString("zoneid");
            String zonename = data.getString("zonename");
            String gameRoleName = data.getString("nickname");
            String gamerolelevel = data.getString("level");
            String gameviplevel = data.getString("vipLevel");
            String balance = data.getString("gem");

            String logincount = data.getString("logincount");
            String onlinetime = data.getString("onlinetime");
            int paymoney = data.getInt("paymoney");
            int cumulative = data.getInt("ce");
            String herolevel = data.getString("herolevel");
            String totalstars = data.getString("totalstars");
            int leagueuid = data.getInt("leagueuid");

            String leagueName = data.getString("leaguename");
            int rolecreatetime = data.getInt("rolecreatetime");
            String rolectime = data.getString("rolecreatetime");

            int statType = data.getInt("stattype");

            String levelUpTime = data.getString("leveluptime");
            String rolelevelmtime = "-1";
            // stattype picks the event id: 2 gives 31, 3 gives 32, 4 gives 35 and 5 gives 41. Any
            // other value returns without reporting anything.
            int eventId = 30;
            if (statType == 3) {
                eventId = 32;

            } else if (statType == 2) {
                eventId = 31;

            } else if (statType == 4) {
                // Only the stattype 4 event carries the level-up time; every other event sends
                // "-1".
                rolelevelmtime = levelUpTime;

                eventId = 35;
            } else if (statType == 5) {
                eventId = 41;
            } else {
                return;
            }

            LSEventData.Build builder = new LSEventData.Build()
                    .setEid(eventId)
                    .setDsid(zoneid)
                    .setDsname(zonename)
                    .setDrid(roleid)
                    .setDrname(gameRoleName)
                    .setDrlevel(gamerolelevel)
                    .setDrbalance(balance)
                    .setDrvip(gameviplevel)
                    .setDcountry("")
                    .setDparty(leagueName)
                    .setRolectime(rolectime)
                    .setRolelevelmtime(rolelevelmtime);

            LSCore.getInstance().reportData(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
