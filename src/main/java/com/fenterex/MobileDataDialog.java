/*
 * A dialog with no title, built from a layout looked up by name. Both buttons share one click
 * handler, which closes the dialog before it decides what else to do.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/** Asks before a download over mobile data: confirm calls confirmListener, cancel only closes. */
public class MobileDataDialog extends Dialog implements View.OnClickListener {
    public Callback confirmListener;
    private View confirmButton;

    public interface Callback {
        void onConfirm();
    }

    public MobileDataDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and ids are found by name in the app package, so a missing resource fails
        // here at runtime, not at build time.
        setContentView(ResourceHelper.getIdentifier(getContext(), "layout", "ls_dialog_mobile_data"));
        // Kept in a field so onClick can tell confirm from cancel by identity.
        confirmButton = findViewById(ResourceHelper.getIdentifier(getContext(), "id", "ls_btn_mobile_data_confirm"));
        confirmButton.setOnClickListener(this);
        findViewById(ResourceHelper.getIdentifier(getContext(), "id", "ls_btn_mobile_data_cancel")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes first, so the dialog is already closed when the confirm callback runs.
        dismiss();
        // Set after show(), so it is read only at the tap.
        if (v == confirmButton && confirmListener != null) {
            confirmListener.onConfirm();
        }
    }
}
