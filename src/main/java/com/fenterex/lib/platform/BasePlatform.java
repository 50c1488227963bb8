/*
 * Carries the shared half of a channel platform: it keeps the context, game data and game listener
 * given at construction and reaches the SDK's server through BindNetwork and GameCore.
 * loginByPartner is the server step a subclass can call with the channel's token. For pay, the
 * server order comes first and payPlatform follows. Every outcome reaches the game through
 * lsListener.
 */
package com.fenterex.lib.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenterex.ApiConstants;
import com.fenterex.BindNetwork;
import com.fenterex.LoginResultChecker;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.ILSApi;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.bean.LSLogActionData;
import com.fenterex.lib.bean.PartnerLoginBean;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.model.order.LSOrder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * What every platform shares: login, pay and exit go through the SDK's server, the platform's own
 * part is initPlatform, loginPlatform and payPlatform.
 */
public abstract class BasePlatform implements ILSApi {
    protected Context context;
    protected GameData gameData;
    /**
     * Every result goes to this listener; addCallback cannot replace it, and login hands this one
     * to loginPlatform.
     */
    protected LSListener lsListener;
    /** The last reportData payload; payPlatform reads the role from it. */
    protected JSONObject gameInfo = new JSONObject();

    public BasePlatform(Context context, GameData gameData, LSListener lsListener) {
        this.context = context;
        this.gameData = gameData;
        this.lsListener = lsListener;
    }

    public abstract void initPlatform(Context context);

    protected abstract void loginPlatform(Context context, LSListener lsListener);

    protected abstract void payPlatform(Context context, LSOrder lsOrder, String productID, LSListener lsListener);

    /**
     * Logs in on the SDK's server with the channel's token: the reply's user is stored and the game
     * hears login(0, token), or login(-1, msg).
     */
    protected void loginByPartner(final Context context, PartnerLoginBean bean) {
        HashMap<String, String> params = new HashMap<>();
        params.put(ApiConstants.ptokenKey, bean.getPtoken());
        params.put(ApiConstants.pdataKey, bean.toJson());
        BindNetwork.prepare();
        BindNetwork.request(context, ApiConstants.partnerLoginPath, params, new Callback() {
            @Override
            public void callback(String reply) {
                // On success the game gets the token of the user now held in CoreData, the one
                // this reply stored.
                if (LoginResultChecker.isLoginSuccess(context, reply, null, null, false)) {
                    lsListener.login(0, CoreData.getInstance().getUser().getToken());
                } else {
                    lsListener.login(-1, message(reply));
                }
            }
        });
    }

    /**
     * Gives the reply's msg, or the whole reply when it is not JSON; a JSON reply without msg,
     * such as {"code":1}, gives an empty string.
     */
    private static String message(String reply) {
        try {
            return new JSONObject(reply).optString("msg");
        } catch (JSONException e) {
            return reply;
        }
    }

    @Override
    public void login(Context context) {
        // Only the platform's own login runs here; the server login follows only if the subclass
        // calls loginByPartner.
        loginPlatform(context, lsListener);
    }

    @Override
    public void logout(Context context) {
        // Logging out is local: the user is cleared and the game is told, with no server call and
        // no platform logout.
        CoreData.getInstance().setUser(null);
        lsListener.logout();
    }

    @Override
    public boolean isLogin(Context context) {
        // True only while a user is held in CoreData, so it follows loginByPartner and logout in
        // this process.
        return CoreData.getInstance().getUser() != null;
    }

    /** Creates the order on the server; the platform's pay runs with the server's order number. */
    @Override
    public void pay(final Context context, final LSOrder lsOrder) {
        HashMap<String, String> params = new HashMap<>();
        params.put(ApiConstants.dsnKey, lsOrder.getDoid());
        params.put(ApiConstants.moneyKey, String.valueOf(lsOrder.getDmoney()));
        params.put(ApiConstants.radioKey, String.valueOf(lsOrder.getDradio()));
        params.put(ApiConstants.dsidKey, lsOrder.getDsid());
        params.put(ApiConstants.dsnameKey, lsOrder.getDsname());
        params.put(ApiConstants.dridKey, lsOrder.getDrid());
        params.put(ApiConstants.drnameKey, lsOrder.getDrname());
        params.put(ApiConstants.drlevelKey, String.valueOf(lsOrder.getDrLevel()));
        params.put(ApiConstants.dextKey, lsOrder.getDext());
        params.put(ApiConstants.dpidKey, lsOrder.getDpid());
        params.put(ApiConstants.dpnameKey, lsOrder.getDpname());
        params.put(ApiConstants.dpdescKey, lsOrder.getDpdesc());
        GameCore.paySecondRequest(context, ApiConstants.orderAddPath, params, new Callback() {
            @Override
            public void callback(String reply) {
                try {
                    JSONObject json = new JSONObject(reply);
                    // A missing code counts as -1, so only an explicit code 0 goes on; any other
                    // reply falls through to the failure call below.
                    if (json.optInt("code", -1) == 0) {
                        // getString throws when data or dosn is missing, which lands in the catch
                        // and then on the same failure path, before payPlatform is reached.
                        lsOrder.setDosn(json.getJSONObject("data").getString("dosn"));
                        // A reply's pay page (the SDK's own web pay) takes the product id's place.
                        payPlatform(context, lsOrder, json.getJSONObject("data").optString(ApiConstants.urlKey, lsOrder.getDpid()), lsListener);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Failure reaches the game as paySuccess with -1, not payCancel; for a non-JSON
                // reply the msg is the reply text itself.
                lsListener.paySuccess(-1, message(reply));
            }
        });
    }

    @Override
    public void reportData(JSONObject gameInfo) {
        // The new payload replaces the old one whole; no keys are merged.
        this.gameInfo = gameInfo;
    }

    /** The exit itself, once confirmed: reported to the server, then the game hears exit(). */
    @Override
    public void exit(Context context) {
        BindNetwork.prepare();
        BindNetwork.reportExit(context, new Callback() {
            @Override
            public void callback(String reply) {
                // The reply is ignored, so the game hears exit() even when the report fails,
                // because failures also arrive here as replies.
                lsListener.exit();
            }
        });
    }

    /**
     * Dropped: the listener stays the one given to the constructor.
     */
    @Override
    public void addCallback(LSListener callback) {
    }

    /**
     * Both init overloads are empty at this level; the platform's own start-up is initPlatform.
     */
    @Override
    public void init(Activity context) {
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void logAction(Context context, LSLogActionData data) {
    }

    /**
     * The lifecycle and result forwards below do nothing at this level.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent data) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Ignored: context stays the one passed to the constructor.
     */
    @Override
    public void setContext(Context context) {
    }
}
