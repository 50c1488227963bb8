/*
 * The whole layout is built in the constructor, so AgreementType.help is read once per dialog. A
 * help URL set after construction adds no link to a dialog that already exists. The texts and
 * color come from resources looked up by name.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Help for the login pages: a short text, and the help page when the init config gives one. */
public class QADialog extends Dialog {
    public QADialog(final Context context) {
        super(context);
        // Called before setContentView, because window features must be requested before content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not dp, so it looks smaller on denser screens.
        layout.setPadding(40, 40, 40, 40);
        TextView text = new TextView(context);
        text.setText(ResourceHelper.getString(context, "ls_qa_tips"));
        layout.addView(text);
        // A null or empty help URL leaves the link out, and only the tips text shows.
        if (!TextUtils.isEmpty(AgreementType.help)) {
            TextView more = new TextView(context);
            more.setText("查看更多帮助");
            more.setTextColor(ResourceHelper.getColor(context, "ls_blue"));
            more.setPadding(0, 30, 0, 0);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    IntentNavigator.openWebView(context, "帮助", AgreementType.help);
                }
            });
            layout.addView(more);
        }
        setContentView(layout);
        // Also closes on a tap outside the dialog; the back key closes it by default.
        setCanceledOnTouchOutside(true);
    }
}
