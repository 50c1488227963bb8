package com.fenterex;

import android.content.Context;

/** Records the notice keys the SDK has seen and opens the web dialogs that pages ask for. */
public final class ClickTracker extends BasePreferences {
    /** Marks the key (a notice of the init config, or the privacy acceptance) as seen. */
    public static void track(Context context, String key) {
        setPref(context, key, true);
    }

    /** A page's showWebDialog: the url in a full-screen web dialog. */
    public static void openWebDialog(Context context, String url) {
        NoticeDialog dialog = new NoticeDialog(context);
        dialog.url = url;
        dialog.show();
    }
}
