/*
 * A single process-wide Handler bound to the main Looper takes the exit messages, so the dialog or
 * the platform exit runs on the UI thread whichever thread sends them.
 */
package com.fenterex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenterex.lib.core.GameCore;

/**
 * Exit messages from GameCore.exit, obj the Context: 100 the SDK's own exit (ExitDialog), 102 the
 * platform's exit.
 */
public final class MessageDispatcher {
    private static final MessageDispatcher instance = new MessageDispatcher();

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // obj must be a Context, or this cast throws.
            Context context = (Context) msg.obj;
            if (msg.what == 100) {
                new ExitDialog(context).show();
            } else if (msg.what == 102 && GameCore.sdkapi != null) {
                GameCore.sdkapi.exit(context);
            }
        }
    };

    public static MessageDispatcher getInstance() {
        return instance;
    }
}
