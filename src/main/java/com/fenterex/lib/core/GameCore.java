/*
 * Serves as the game-facing SDK entry point that routes each call either through its own startup
 * handshake or to the platform object it builds. The init method shows the privacy dialog.
 * Agreeing starts a device-id lookup and a permission request in parallel, and both end in handler
 * message 1 or the permission callback. When both are done, initSdk runs once, asks the server to
 * initialize, and SdkInitManager's listener assigns the static sdkapi from the subclass's
 * getPlatform or a CorePlatform. Most account and lifecycle calls are then forwarded to sdkapi
 * when it is set. onDestroy clears sdkapi, the listeners, the float window, pending requests and
 * queued handler messages.
 */
package com.fenterex.lib.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.ILSApi;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.ad.dmp.ActionLogImp;
import com.fenterex.lib.bean.LSLogActionData;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.model.LSEventData;
import com.fenterex.lib.model.SDKCommonParams;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.model.order.LSOrder;
import com.fenterex.lib.moudle.login.view.popview.FloatMenuActivity;
import com.fenterex.lib.platform.BasePlatform;
import com.fenterex.lib.platform.CorePlatform;
import com.fenterex.lib.service.OnlineService;
import com.fenterex.lib.utils.Logger;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.AccountEntry;
import com.fenterex.AccountStore;
import com.fenterex.AgreementType;
import com.fenterex.AsusIdProvider;
import com.fenterex.BindNetwork;
import com.fenterex.CommonIdProvider;
import com.fenterex.DeviceUtil;
import com.fenterex.EmptyIdProvider;
import com.fenterex.FloatWelfareView;
import com.fenterex.FloatWindowHolder;
import com.fenterex.GameHolder;
import com.fenterex.HuaweiIdProvider;
import com.fenterex.IdProvider;
import com.fenterex.InitCallback;
import com.fenterex.LenovoIdProvider;
import com.fenterex.LoginManager;
import com.fenterex.LoginResultHelper;
import com.fenterex.MeizuIdProvider;
import com.fenterex.MessageDispatcher;
import com.fenterex.NubiaIdProvider;
import com.fenterex.OppoIdProvider;
import com.fenterex.PermissionHelper;
import com.fenterex.PreferenceHelper;
import com.fenterex.PreloadHelper;
import com.fenterex.PrivacyPolicyDialog;
import com.fenterex.RequestRegistry;
import com.fenterex.RequestTask;
import com.fenterex.SamsungIdProvider;
import com.fenterex.SdkDebug;
import com.fenterex.SdkException;
import com.fenterex.SdkGlobals;
import com.fenterex.SdkGlobals;
import com.fenterex.SdkInitCallback;
import com.fenterex.SdkInitManager;
import com.fenterex.SdkInitializer;
import com.fenterex.SdkInitializerListener;
import com.fenterex.SecondaryIdProvider;
import com.fenterex.SystemPropertyUtil;
import com.fenterex.VivoIdProvider;
import com.fenterex.XiaomiIdProvider;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public abstract class GameCore implements ILSApi {

    /**
     * Null until one of the SdkInitManager listener methods in initSdk assigns it, and reset to
     * null in onDestroy, so every forwarding method checks it first.
     */
    public static ILSApi sdkapi;
    /**
     * Built in initSdk with only the refer value set on its builder.
     */
    public static SDKCommonParams sdkCommonParams;
    private static String sdkVersion = "5.3.3";
    /**
     * Set only when reportData sees eid 32; from then on onRestart and onStop send start and stop
     * broadcasts.
     */
    private Intent onlineServiceIntent = null;
    /** 事件监听集合 */
    private ConcurrentLinkedQueue<LSListener> listeners = new ConcurrentLinkedQueue<>();

    @NonNull
    public static String getRefer(Context context) {
        return SdkGlobals.getRefer(context);
    }

    public static String getSDKDev(Context context) {
        return DeviceUtil.getDeviceId(context);
    }

    /**
     * Returns the privacy-acceptance flag from SdkGlobals; the context argument is not read.
     */
    public static boolean getSDKPayShow(Context context) {
        return SdkGlobals.privacyAccepted;
    }

    /** sdk版本号 */
    public static String getSDKVersion() {
        return sdkVersion;
    }

    @Nullable
    public static String getToken(Context context) {
        // Null when CoreData holds no user, as before any login; the context argument is not read
        // here or in the two getters below.
        return CoreData.getInstance().getUser() != null ? CoreData.getInstance().getUser().getToken() : null;
    }

    /** 用户ID */
    @Nullable
    public static String getUserId(Context context) {
        return CoreData.getInstance().getUser() != null ? CoreData.getInstance().getUser().getUid() : null;
    }

    /** 用户昵称 */
    @Nullable
    public static String getUserName(Context context) {
        return CoreData.getInstance().getUser() != null ? CoreData.getInstance().getUser().getNick() : null;
    }

    /** 支付请求 */
    public static void paySecondRequest(final Context context, String action, HashMap<String, String> map, Callback callback) {
        // Every BindNetwork call in this class is preceded by prepare, and new calls should keep
        // that pairing.
        BindNetwork.prepare();
        BindNetwork.request(context, action, map, callback);
    }

    @Override
    public void addCallback(LSListener callback) {
        // Listeners are kept in the queue, and CoreData receives one dynamic proxy that fans each
        // LSListener call out to all of them in the order they were added.
        Logger.i("GameCore addCallback()");
        listeners.add(callback);
        // The proxy is installed only once. Later addCallback calls just add to the queue, and the
        // existing proxy reaches them because it iterates this same queue on every call.
        if (CoreData.getInstance().getListener() == null) {
            LSListener listener = (LSListener) Proxy.newProxyInstance(LSListener.class.getClassLoader(), new Class<?>[] { LSListener.class }, new InvocationHandler() {

                @Override public Object invoke(Object object, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
                    for (LSListener listener : listeners) {
                        // Listeners are called one after another, so an exception thrown by one of
                        // them stops delivery to the ones after it. The proxy itself always
                        // returns null.
                        method.invoke(listener, args);
                    }
                    return null;
                }
            });

            CoreData.getInstance().setListener(listener);
        }
    }

    /** 日志上报 */
    public void ael(JSONObject eventData) {
        Logger.i("GameCore reportLog()");
        try {
            // The reporter is initialized before each report. Any exception is printed and
            // swallowed, so logging never fails the caller.
            LogReporter.init();
            LogReporter.report(CoreData.getInstance().getContext(), AgreementType.LOG, eventData, null, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exit(Context context) {
        Logger.i("GameCore exit()");
        // The message goes to the dispatcher's handler with the context as its obj. For example,
        // if sdkapi is set and getUsePlatformExit() returns 1, the message is 102; if sdkapi is
        // null, it is 100 whatever the game data says.
        MessageDispatcher dispatcher = MessageDispatcher.getInstance();
        // 予以使用平台退出: 102 platform exit, 100 SDK exit
        dispatcher.handler.obtainMessage(sdkapi != null && GameData.get(context).getUsePlatformExit() == 1 ? 102 : 100, context).sendToTarget();
    }

    /**
     * Supplies the channel platform used by onUseChannelPlatform in initSdk; the result is cast to
     * BasePlatform there, so it must extend that class.
     */
    public abstract ILSApi getPlatform(Context context, GameData gameData, LSListener callback);

    @Override
    public void init(Activity context) {
        // The cast picks the Context overload, so both entry points share one flow.
        init((Context)context);
    }

    @Override
    @Deprecated
    public void init(final Context context) {
        // The context is cast to Activity here, so callers must pass an Activity even through the
        // Context overload.
        CoreData.getInstance().refreshSDKActivity((Activity)context);
        PrivacyPolicyDialog.showIfNeeded(context, new PrivacyPolicyDialog.PolicyListener() {
            // refused: report and notify listeners to exit
            @Override
            public void onRefuse() {
                BindNetwork.prepare();
                // On refusal, exit is reported to the server, and only when its callback returns
                // is exit called on each queued listener directly rather than through the proxy.
                BindNetwork.reportExit(context, new Callback() {
                    @Override
                    public void callback(String res) {
                        for (LSListener l : listeners) {
                            l.exit();
                        }
                    }
                });
            }

            // agreed: continue initialization
            @Override
            public void onAgree() {
                // Preloading runs on its own thread and nothing waits for it.
                new Thread(new Runnable() {
                    @Override public void run() {
                        PreloadHelper.preload(context);
                    }
                }).start();
                // All three flags are reset so that agreeing again restarts the handshake. initSdk
                // needs both initReady (message 1) and permissionsGranted, and initStarted keeps
                // it from running twice.
                initReady = false;
                permissionsGranted = false;
                initStarted = false;
                Context activity = CoreData.getInstance().getContext();
                InitCallback callback = new InitCallback() {
                    @Override
                    public void onError(@NonNull Exception cause) {
                        // A failed id lookup still posts message 1, so startup goes on without a
                        // device id.
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onSuccess(@NonNull String deviceId) {
                        ActionLogImp.onInit(deviceId);
                        handler.sendEmptyMessage(1);
                    }
                };
                // If the initializer has already run, its stored result is replayed at once: a
                // null deviceId counts as an error and any other value as success, and both paths
                // post message 1.
                if (SdkInitializer.Holder.INSTANCE.invoked) {
                    if (SdkInitializer.Holder.INSTANCE.deviceId == null) {
                        callback.onError(new SdkException("invoked"));
                    } else {
                        callback.onSuccess(SdkInitializer.Holder.INSTANCE.deviceId);
                    }
                } else {
                    SdkInitializerListener listener = new SdkInitializerListener(callback);
                    // The provider is built with the application context; it is cached in the
                    // static SdkGlobals.idProvider, which keeps an Activity out of the cache.
                    if (!(activity instanceof Application)) {
                        activity = activity.getApplicationContext();
                    }
                    IdProvider api;
                    // The chosen provider is cached in SdkGlobals.idProvider, and later calls reuse
                    // it as is. The first matching vendor branch wins, so order matters. For
                    // example, a device with brand HONOR and an EMUI property reaches the Huawei
                    // branch only if no earlier branch matched.
                    if (SdkGlobals.idProvider == null) {
                        // pick a provider by manufacturer
                        if (Build.MANUFACTURER.equalsIgnoreCase("LENOVO") || Build.BRAND.equalsIgnoreCase("LENOVO") || Build.BRAND.equalsIgnoreCase("ZUK")) {
                            SdkGlobals.idProvider = new LenovoIdProvider(activity);
                        } else if ((Build.MANUFACTURER.equalsIgnoreCase("MOTOLORA")) || (Build.BRAND.equalsIgnoreCase("MOTOLORA"))) {
                            SdkGlobals.idProvider = new LenovoIdProvider(activity);
                        } else if ((Build.MANUFACTURER.equalsIgnoreCase("MEIZU")) ||(Build.BRAND.equalsIgnoreCase("MEIZU")) || (Build.DISPLAY.toUpperCase().contains("FLYME"))) {
                            SdkGlobals.idProvider = new MeizuIdProvider(activity);
                        } else if (Build.MANUFACTURER.equalsIgnoreCase("NUBIA") || Build.BRAND.equalsIgnoreCase("NUBIA")) {
                            SdkGlobals.idProvider = new NubiaIdProvider(activity);
                        } else if (Build.MANUFACTURER.equalsIgnoreCase("XIAOMI") || Build.BRAND.equalsIgnoreCase("XIAOMI") || Build.BRAND.equalsIgnoreCase("REDMI") || !TextUtils.isEmpty(SystemPropertyUtil.getProperty("ro.miui.ui.version.name", "")) || Build.MANUFACTURER.equalsIgnoreCase("BLACKSHARK") || Build.BRAND.equalsIgnoreCase("BLACKSHARK")) {
                            SdkGlobals.idProvider = new XiaomiIdProvider(activity);
                        } else if (Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG") || Build.BRAND.equalsIgnoreCase("SAMSUNG")) {
                            SdkGlobals.idProvider = new SamsungIdProvider(activity);
                        } else if (Build.MANUFACTURER.equalsIgnoreCase("VIVO") || Build.BRAND.equalsIgnoreCase("VIVO") || !TextUtils.isEmpty(SystemPropertyUtil.getProperty("ro.vivo.os.version", ""))) {
                            SdkGlobals.idProvider = new VivoIdProvider(activity);
                        } else if (Build.MANUFACTURER.equalsIgnoreCase("ASUS") || Build.BRAND.equalsIgnoreCase("ASUS")) {
                            SdkGlobals.idProvider = new AsusIdProvider(activity);
                        } else if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") || Build.BRAND.equalsIgnoreCase("HUAWEI") || Build.BRAND.equalsIgnoreCase("HONOR") || !TextUtils.isEmpty(SystemPropertyUtil.getProperty("ro.build.version.emui", ""))) {
                            SdkGlobals.idProvider = new HuaweiIdProvider(activity);
                        } else if (Build.MANUFACTURER.equalsIgnoreCase("OPPO") || Build.BRAND.equalsIgnoreCase("OPPO") || Build.BRAND.equalsIgnoreCase("REALME") || !TextUtils.isEmpty(SystemPropertyUtil.getProperty("ro.build.version.opporom", ""))) {
                            SdkGlobals.idProvider = new OppoIdProvider(activity);
                        } else if (Build.MANUFACTURER.equalsIgnoreCase("ONEPLUS") || Build.BRAND.equalsIgnoreCase("ONEPLUS")) {
                            SdkGlobals.idProvider = new OppoIdProvider(activity);
                        }
                        // If no vendor branch matched, or the matched provider reports it is
                        // unsupported, the fallback chain is CommonIdProvider, then
                        // SecondaryIdProvider, then EmptyIdProvider. Whichever is chosen replaces
                        // the cached value. For example, an unmatched brand leaves the cache null,
                        // so CommonIdProvider is tried first.
                        if (SdkGlobals.idProvider == null || !SdkGlobals.idProvider.isSupported()) {
                            api = new CommonIdProvider(activity);
                            if (!api.isSupported()) {
                                api = new SecondaryIdProvider(activity);
                                if (!api.isSupported()) {
                                    api = new EmptyIdProvider();
                                }
                            }
                            SdkGlobals.idProvider = api;
                        } else {
                            api = SdkGlobals.idProvider;
                        }
                    } else {
                        api = SdkGlobals.idProvider;
                    }
                    // The result comes back through SdkInitializerListener, which wraps the
                    // callback above, so either outcome ends in message 1.
                    api.request(listener);
                }
                List<String> list = new ArrayList<>();
                list.add("android.permission.WRITE_EXTERNAL_STORAGE");
                list.add("android.permission.READ_EXTERNAL_STORAGE");
                // READ_PHONE_STATE is requested only below Android 10 (API 29); the two storage
                // permissions are requested on every version.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    list.add("android.permission.READ_PHONE_STATE");
                }
                // The request uses the Activity held in CoreData. Results arrive only if the host
                // forwards them to onRequestPermissionsResult, which passes them to
                // PermissionHelper.
                PermissionHelper.request(CoreData.getInstance().getActivity(), new PermissionHelper.ResultListener() {
                    @Override
                    public void onGranted() {
                        permissionsGranted = true;
                        // wait for the init message unless a device id is already known
                        if (!initReady && TextUtils.isEmpty(SdkInitializer.getId(CoreData.getInstance().getContext())) || initStarted) {
                            if (!initReady) {
                                handler.sendEmptyMessageDelayed(1, 2000L);
                            }
                            return;
                        }
                        initSdk();
                    }

                    @Override
                    public void onDenied(String[] permissions) {
                        // A denial with a non-empty list goes down the granted path, so startup
                        // continues without those permissions; an empty array does nothing.
                        if (permissions.length != 0) {
                            onGranted();
                        }
                    }
                }, list.toArray(new String[0]));
            }
        });
    }

    @Override
    public boolean isLogin(Context context) {
        // Reports false before initialization has produced a platform.
        if (sdkapi != null)
            return sdkapi.isLogin(context);
        return false;
    }

    /**
     * 自动登录
     */
    public void l(final Context context) {

        // Saved credentials are tried first. If either is empty, the last entry in AccountStore is
        // used and written back to preferences. If the store is empty, a quick login with the
        // device id is done instead.
        String account = PreferenceHelper.getLoginAccount(context);
        String password = PreferenceHelper.getLoginPwd(context);

        //判断是否有保存的账号
        if ("".equals(account) || "".equals(password)) {
            List<AccountEntry> list = AccountStore.getAccounts();
            if (list != null && list.size() > 0) {
                // The last list entry supplies both account and password, so the pair always comes
                // from the same entry.
                account = list.get(list.size() - 1).getAccount();
                password = list.get(list.size() - 1).getPassword();

                PreferenceHelper.setLoginAccount(context, account);
                PreferenceHelper.setLoginPwd(context, password);
                LoginManager.getInstance().registerAndLogin(context, account, password, null);
            } else {
                LoginManager.getInstance().loginQuick(context, DeviceUtil.getDeviceId(context), null);
            }
        } else {
            LoginManager.getInstance().registerAndLogin(context, account, password, null);
        }
    }

    @Override
    public void logAction(final Context context, LSLogActionData data) {
        // Each branch ends with a return, so only the first matching subtype is handled and any
        // other subtype does nothing. Reg and Login both post the open id and ext and pass the
        // returned data.user to LoginResultHelper.
        if (data instanceof LSLogActionData.Reg) {
            LSLogActionData.Reg regData = (LSLogActionData.Reg)data;
            ActionLogImp.logRegister(context, regData.getMethod());
            BindNetwork.prepare();
            BindNetwork.requestAction(context, regData.getOpenId(), regData.getExt(), new Callback() {
                @Override
                public void callback(String reply) {
                    try {
                        JSONObject jsonObject = new JSONObject(reply);
                        // A reply without a numeric code, or with no data.user, throws a
                        // JSONException, which is printed and swallowed with no toast. A nonzero
                        // code shows the server's msg instead.
                        if (jsonObject.getInt("code") == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String user = data.getString("user");
                            LoginResultHelper.handle(context, user, null, null);
                        } else {
                            ToastUtil.mctoast(context, jsonObject.optString("msg"), 0);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }
        if (data instanceof LSLogActionData.Login) {
            LSLogActionData.Login loginData = (LSLogActionData.Login)data;
            BindNetwork.prepare();
            BindNetwork.requestAction(context, loginData.getOpenId(), loginData.getExt(), new Callback() {
                @Override
                public void callback(String reply) {
                    try {
                        JSONObject jsonObject = new JSONObject(reply);
                        if (jsonObject.getInt("code") == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String user = data.getString("user");
                            LoginResultHelper.handle(context, user, null, null);
                        } else {
                            ToastUtil.mctoast(context, jsonObject.optString("msg"), 0);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }
        if (data instanceof LSLogActionData.Order) {
            LSLogActionData.Order orderData = (LSLogActionData.Order)data;
            ActionLogImp.logCompleteOrder(context, orderData.getPayAmount());
            BindNetwork.prepare();
            // Order sends the type argument "0" and Pay below sends "1", along with the data
            // object itself.
            BindNetwork.logAction(context, "0", orderData);
            return;
        }
        if (data instanceof LSLogActionData.Pay) {
            LSLogActionData.Pay payData = (LSLogActionData.Pay)data;
            // 上报日志
            ActionLogImp.setPayAmount(payData.getPayAmount());
            ActionLogImp.logPurchase(context, payData.getPay_channel());
            BindNetwork.prepare();
            BindNetwork.logAction(context, "1", payData);
            return;
        }
    }

    @Override
    public void login(Context context) {
        Logger.i("GameCore login()");
        if (sdkapi != null) {
            // Login is posted as message 10 to the main-looper handler, which checks sdkapi again
            // when the message is delivered.
            handler.obtainMessage(10, context).sendToTarget();
        } else {
            // Before initialization, failure is reported as code -1 through the proxy listener, if
            // one has been installed.
            if (CoreData.getInstance().getListener() != null)
                CoreData.getInstance().getListener().login(-1, "Uninitialized");
        }
    }

    @Override
    public void logout(Context context) {
        Logger.i("GameCore logout()");
        if (sdkapi != null) {
            sdkapi.logout(context);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i("GameCore onActivityResult()");

        if (sdkapi != null) {
            sdkapi.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        Logger.i("GameCore onDestroy()");
        if (sdkapi != null) {
            sdkapi.onDestroy();
        }
        // sdkapi is nulled after its own onDestroy so it still gets that call. Clearing the queue
        // leaves CoreData's proxy in place but with no targets until addCallback runs again.
        sdkapi = null;
        listeners.clear();

        // 移除悬浮球
        FloatWindowHolder holder = FloatWindowHolder.getInstance();
        // The float ball's timers and animation are stopped before the view is
        // removed. This keeps queued callbacks from touching a detached view.
        if (holder.floatView != null) {
            FloatWelfareView view = holder.floatView;
            if (view.handler != null) {
                view.handler.removeCallbacksAndMessages(null);
            }
            if (view.moveAnimator != null && view.moveAnimator.isRunning()) {
                view.moveAnimator.cancel();
            }
            view.clearAnimation();
        }
        // The view is removed only when it is still attached, and errors from removeViewImmediate
        // are swallowed. floatView, layoutParams and windowManager are nulled only inside this
        // branch.
        if (holder.windowManager != null) {
            // 移除view
            if (holder.floatView != null && FloatWindowHolder.isAttached(holder.floatView)) {
                try {
                    holder.windowManager.removeViewImmediate(holder.floatView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.floatView = null;
            }
            holder.layoutParams = null;
            holder.windowManager = null;
            if (holder.handler != null) {
                holder.handler.removeCallbacksAndMessages(null);
            }
        }

        RequestRegistry registry = RequestRegistry.getInstance();
        try {
            // Each pending RequestTask is released and then cancelled. An exception while
            // iterating is printed and skipped, and the map is still cleared below.
            Iterator<RequestRegistry.Key> ikey = registry.requests.keySet().iterator();
            while (ikey.hasNext()) {
                RequestRegistry.Key key = ikey.next();
                SparseArray<RequestTask> tasks = registry.requests.get(key);
                // SparseArray is walked by index with valueAt, because its keys are not
                // contiguous.
                for (int index = 0; index < tasks.size(); index++) {
                    RequestTask task = tasks.valueAt(index);
                    task.release();
                    task.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        registry.requests.clear();

        // This drops queued messages 1 and 10, including the 2000 ms retry, so initSdk or a posted
        // login cannot run after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onNewIntent(Intent data) {
        Logger.i("GameCore onNewIntent()");
        if (sdkapi != null) {
            sdkapi.onNewIntent(data);
        }
    }

    @Override
    public void onPause() {
        Logger.i("GameCore onPause()");
        if (sdkapi != null) {
            sdkapi.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.i("GameCore onRequestPermissionsResult()");
        // PermissionHelper is called first, so the listener registered in init sees the result
        // before sdkapi and ActionLogImp do.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);


        if (sdkapi != null) {
            sdkapi.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        ActionLogImp.onPermissionResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onRestart() {
        Logger.i("GameCore onRestart()");
        if (sdkapi != null) {
            sdkapi.onRestart();
        }
        // The online service only exists after reportData has seen eid 32; onStop sends the
        // matching stop broadcast.
        if (onlineServiceIntent != null) {
            CoreData.getInstance().getContext().sendBroadcast(new Intent("ONLINE.SERVICE.START"));
        }
    }

    @Override
    public void onResume() {
        Logger.i("GameCore onResume()");
        if (sdkapi != null) {
            sdkapi.onResume();
        }
    }

    @Override
    public void onStart() {
        Logger.i("GameCore onStart()");
        if (sdkapi != null) {
            sdkapi.onStart();
        }
    }

    @Override
    public void onStop() {
        Logger.i("GameCore onStop()");
        if (sdkapi != null) {
            sdkapi.onStop();
        }

        if (onlineServiceIntent != null)
            CoreData.getInstance().getContext().sendBroadcast(new Intent("ONLINE.SERVICE.STOP"));
    }

    /**
     * 支付请求 *
     */
    @Override
    public void pay(Context context, LSOrder lsOrder) {
        Logger.i("GameCore pay()");
        // The CoreData listener is used here without a null check, so addCallback must have run
        // before pay is called.
        if (lsOrder == null) {
            ToastUtil.toast(CoreData.getInstance().getContext(), "订单信息异常，请联系客服");
            CoreData.getInstance().getListener().paySuccess(-1, "Order information is empty");
            return;
        }
        // The order is stored before the login check, so it stays in CoreData even when payment is
        // rejected below.
        CoreData.getInstance().setOrder(lsOrder);
        if (!isLogin(context)) {
            ToastUtil.toast(context, "信息过期，请尝试重新打开应用");
            CoreData.getInstance().getListener().paySuccess(-1, "Login information is empty");
            return;
        }

        if (sdkapi != null) {
            sdkapi.pay(context, lsOrder);
        } else {
            ToastUtil.toast(CoreData.getInstance().getContext(), "信息过期，请尝试重新打开应用");
            CoreData.getInstance().getListener().paySuccess(-1, "Uninitialized");
        }
    }

    /**
     * Runs on the main looper. what 10 forwards a queued login to sdkapi; what 1 marks the
     * device-id step as finished.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    if (sdkapi != null && msg.obj instanceof Context) {
                        sdkapi.login((Context) msg.obj);
                    }
                    break;
                case 1:
                    // When initSdk is not started here, case 1 falls through to default and the
                    // message ends.
                    initReady = true;
                    if (permissionsGranted && !initStarted) {
                        initSdk();
                        return;
                    }
                default:
                    break;
            }
        }
    };
    /**
     * These three flags are read and written by init's callbacks and by message 1; together they
     * make initSdk run only once, after both the id step and the permission step are done.
     */
    boolean initStarted = false;
    boolean permissionsGranted = false;
    boolean initReady = false;

    private void initSdk() {
        Logger.i("GameCore init()");
        // Set before any work, so a message 1 or permission callback that arrives later sees init
        // as started and does not call initSdk again.
        initStarted = true;
        // The listener must be in place before requestInit, whose callback reports through the
        // manager. onUseChannelPlatform builds the game's own platform via getPlatform;
        // onUseSdkPlatform builds CorePlatform.
        SdkInitManager.getInstance().listener = new GameHolder.Listener() {
            @Override
            public void onUseChannelPlatform() {
                Logger.i("GameCore initSuccese()");
                sdkapi = getPlatform(CoreData.getInstance().getContext(), GameHolder.gameData, CoreData.getInstance().getListener());
                ((BasePlatform) sdkapi).initPlatform(CoreData.getInstance().getContext());
            }

            @Override
            public void onUseSdkPlatform() {
                Logger.i("GameCore initMYSDK()");
                sdkapi = new CorePlatform(CoreData.getInstance().getContext(), GameHolder.gameData, CoreData.getInstance().getListener());
                ((BasePlatform) sdkapi).initPlatform(CoreData.getInstance().getContext());
            }
        };
        SdkInitManager manager = SdkInitManager.getInstance();
        Context context = CoreData.getInstance().getContext();
        // The float menu's selected tab is reset to 1 on every initialization.
        FloatMenuActivity.selectedTab = 1;
        // GameHolder.gameData is reloaded here, and debug mode is on only when getDebug() returns
        // exactly 1.
        SdkDebug.enabled = (GameHolder.gameData = GameData.get(context)).getDebug() == 1;
        SDKCommonParams.Builder builder = new SDKCommonParams.Builder();
        builder.refer = getRefer(context);
        sdkCommonParams = new SDKCommonParams(builder);
        BindNetwork.prepare();
        BindNetwork.requestInit(context, new SdkInitCallback(manager, context));
    }

    /**
     * 信息上报
     */
    @Override
    public void reportData(JSONObject game_info) {
        Logger.i("GameCore reportData()");

        try {
            BindNetwork.prepare();
            // The steps run in order: server report, platform report, then the service start and
            // action log. An exception at any step is printed and skips the steps after it.
            BindNetwork.reportData(CoreData.getInstance().getContext(), game_info);

            if (sdkapi != null) {
                sdkapi.reportData(game_info);
            }

            // optInt yields 0 when eid is missing, so only an explicit eid of 32 starts
            // OnlineService. The full JSON goes into the gameInfo extra, and each such report
            // replaces the stored intent.
            int eid = game_info.optInt("eid");
            if (eid == 32) {
                onlineServiceIntent = new Intent(CoreData.getInstance().getContext(), OnlineService.class);
                onlineServiceIntent.putExtra("gameInfo", game_info.toString());
                CoreData.getInstance().getContext().startService(onlineServiceIntent);
            }
            // 上报日志
            ActionLogImp.logEvent(new LSEventData(game_info));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setContext(Context context) {
        // Non-Activity contexts are ignored, so CoreData keeps its previous Activity.
        if (context instanceof Activity) {
            CoreData.getInstance().refreshSDKActivity((Activity) context);
        }
    }
}
