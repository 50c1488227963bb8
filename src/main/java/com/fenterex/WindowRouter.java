package com.fenterex;

import android.content.Context;
import android.util.SparseArray;

/** Opens the init config's windows: each entry's page, shown when the page says show. */
public final class WindowRouter {
    private static final WindowRouter instance = new WindowRouter();
    /** The open windows by their index in the config; a later init replaces them. */
    public final SparseArray<NoticeDialog2> windows = new SparseArray<>();

    public enum Action {
        INIT
    }

    public static WindowRouter getInstance() {
        return instance;
    }

    public void open(Context context, Action action, int index, String entry) {
        NoticeDialog2 old = windows.get(index);
        if (old != null) {
            old.dismiss();
            old.destroyWebView();
        }
        NoticeDialog2 dialog = new NoticeDialog2(context);
        dialog.url = entry;
        // Builds the dialog and loads its page without showing it; the page's show brings it up.
        dialog.create();
        windows.put(index, dialog);
    }
}
