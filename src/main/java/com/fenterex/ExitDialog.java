/*
 * A dialog with no title bar whose layout and two buttons are looked up by resource name in
 * onCreate. One click listener serves both buttons: it dismisses first, then tells confirm from
 * cancel by comparing with the stored confirm view.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.http.Callback;

/**
 * The SDK's own exit confirmation. Confirm reports the exit to the server, then the game hears
 * exit(); cancel only closes the dialog.
 */
public class ExitDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept only so onClick can tell confirm apart; any other click is treated as cancel, so the
     * cancel view is not stored.
     */
    private View confirmButton;

    public ExitDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before content is added, so this stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context context = getContext();
        setContentView(ResourceHelper.getIdentifier(context, "layout", "ls_dialog_exit"));
        confirmButton = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_exit_confirm"));
        confirmButton.setOnClickListener(this);
        findViewById(ResourceHelper.getIdentifier(context, "id", "ls_exit_cancel")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the dialog on either button, before the exit report goes out.
        dismiss();
        if (v == confirmButton) {
            BindNetwork.prepare();
            BindNetwork.reportExit(getContext(), new Callback() {
                @Override
                public void callback(String reply) {
                    // The listener is looked up when the reply arrives, and the reply's content is
                    // not checked. If no game listener is set, nothing is told.
                    LSListener listener = CoreData.getInstance().getListener();
                    if (listener != null) {
                        listener.exit();
                    }
                }
            });
        }
    }
}
