/*
 * Keeps a Context and passes each open call to IntentNavigator.openWebView with that Context, the
 * title and the URL.
 */
package com.fenterex;

import android.content.Context;

/** Opens a titled web page. */
public class PageOpener {
    private final Context context;

    public PageOpener(Context context) {
        this.context = context;
    }

    public void open(String title, String url) {
        IntentNavigator.openWebView(context, title, url);
    }
}
