/*
 * Runs a background service that periodically reports how long a player has been online. onCreate
 * derives the report period from a stored preference and registers a receiver for three actions. A
 * start command carrying game-info JSON with eid 32 stamps the session start, reports once and
 * schedules reportRunnable, which reports and reschedules itself while isRunning holds. The
 * receiver clears isRunning on the two stop actions and sends an empty message so the handler
 * callback can send a last report if enough time has passed, and sets it again on start. All
 * timestamps are kept in seconds.
 */
package com.fenterex.lib.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.fenterex.BindNetwork;
import com.fenterex.PreferenceHelper;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineService extends Service {

    //上次上报时间
    private long previousReportTime = 0;
    //当前时间
    private long lastReportTime = 0;
    //登录时间
    private long sessionStartTime = 0;
    //最短上报间隔时间 1min
    private long minReportGapMillis = 1000 * 60;

    //默认间隔时间 30s
    private long defaultIntervalMillis = 1000 * 30;
    /**
     * Zero disables reporting: onStartCommand schedules nothing and reportRunnable stops
     * rescheduling; only onCreate sets it.
     */
    private long reportIntervalMillis = 0;

    private int intervalMinutes;


    //广播接收器
    private ActionReceiver actionReceiver = null;

    //游戏信息
    private String gameInfo = "";
    private JSONObject gameInfoJson;

    public boolean isRunning = false;
    public boolean isStarted = false;

    /**
     * Overwritten by the stored preference; only values above 40 produce a report period.
     */
    private int configMinutes = 5;

    /**
     * Created lazily by getHandler on first use.
     */
    private Handler heartbeatHandler;

    /**
     * Sends only after a game-info JSON has been parsed; both times go as decimal strings of
     * seconds, and the callback only logs.
     */
    private void reportOnlineTime() {
        if (gameInfoJson != null) {
            BindNetwork.prepare();
            BindNetwork.submitOnlineTime(this, gameInfoJson, "" + lastReportTime, "" + sessionStartTime, new Callback() {
                @Override
                public void callback(String status) {
                    Logger.i("Onlineon：在线时长请求提交成功");
                }
            });
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();

        String value = PreferenceHelper.getMyOnline(this);
        if (!"".equals(value)) {
            // Settings above 40 map to minutes in steps of 5: 41 gives 5 minutes (300000 ms), 43
            // gives 15; 40 or less keeps the period at zero.
            configMinutes = Integer.parseInt(value);
            if (configMinutes > 40) {
                intervalMinutes = (configMinutes - 41) * 5 + 5;
                reportIntervalMillis = intervalMinutes * 60 * 1000;
            }
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ONLINE.SERVICE.BROADCAST");
        intentFilter.addAction("ONLINE.SERVICE.STOP");
        intentFilter.addAction("ONLINE.SERVICE.START");
        actionReceiver = new ActionReceiver();
        // Unregistered in onDestroy, which checks that the receiver was created.
        registerReceiver(actionReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (actionReceiver != null) unregisterReceiver(actionReceiver);
        //任务移除
        getHandler().removeCallbacks(reportRunnable);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent or missing extras throw here and are swallowed by the outer catch,
            // leaving state unchanged.
            gameInfo = intent.getExtras().getString("gameInfo", "");
            if (gameInfo != null && !"".equals(gameInfo) && reportIntervalMillis > 0) {
                isRunning = true;
                try {
                    gameInfoJson = new JSONObject(gameInfo);
                    // Only eid 32 starts a session; other events still set isRunning and the
                    // parsed JSON but schedule nothing.
                    if (32 == gameInfoJson.getInt("eid")) {
                        sessionStartTime = System.currentTimeMillis() / 1000;
                        //上报在线时长
                        reportOnlineTime();
                        //开启轮询
                        getHandler().removeCallbacks(reportRunnable);
                        // The pending run was removed just before, so a repeated start leaves a
                        // single timer.
                        getHandler().postDelayed(reportRunnable, reportIntervalMillis);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception ignored) {
        }

        return super.onStartCommand(intent, flags, startId);
    }


    private Runnable reportRunnable = new Runnable() {
        @Override
        public void run() {
            // Once isRunning is false a run neither reports nor reschedules, so the loop ends on
            // its next tick.
            if (isRunning) {
                lastReportTime = System.currentTimeMillis() / 1000;
                //发送请求，传递组装参数
                reportOnlineTime();
                //轮询开启
                if (reportIntervalMillis > 0) {
                    getHandler().postDelayed(reportRunnable, reportIntervalMillis);
                }
            }
        }
    };

    public final Handler getHandler() {
        if (heartbeatHandler == null) {
            // Handler(Callback) binds to the looper of the thread that first calls getHandler.
            heartbeatHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    previousReportTime = lastReportTime;
                    lastReportTime = System.currentTimeMillis() / 1000;
                    // 时间以秒计，间隔换算为秒后比较
                    if (lastReportTime - previousReportTime > minReportGapMillis / 1000) {
                        reportOnlineTime();
                    }
                    // Returning false lets the Handler's own handleMessage run after this
                    // callback.
                    return false;
                }
            });
        }
        return heartbeatHandler;
    }

    /**
     * 广播接收
     */
    final class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // BROADCAST also cancels the pending run; STOP leaves it posted, so it fires once,
            // sees isRunning false and stops, unless START arrives first and the loop carries on.
            if ("ONLINE.SERVICE.BROADCAST".equals(intent.getAction()) || "ONLINE.SERVICE.STOP".equals(intent.getAction())) {
                isRunning = false;
                if ("ONLINE.SERVICE.BROADCAST".equals(intent.getAction())) {
                    getHandler().removeCallbacks(reportRunnable);
                }
                // 发送消息使用，具体就是会使用handlerCallback的回调方法来处理后续任务
                getHandler().sendEmptyMessage(0); // 发送消息后，会进行HandlerCallback的方法中的handleMessage，具体就是看上面代码中的handleMessage。
            } else if ("ONLINE.SERVICE.START".equals(intent.getAction())) {
                // START reschedules nothing, so after BROADCAST the loop resumes only through
                // another eid 32 start command.
                isRunning = true;
            }
        }
    }
}
