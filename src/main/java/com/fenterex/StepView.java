package com.fenterex;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** The connector between two steps: a grey line, and {@link #view}, the blue line that fills it from the left. */
public class StepView extends FrameLayout {
    public View view;

    public StepView(Context context) {
        super(context);
        setBackgroundColor(ResourceHelper.getColor(context, "ls_text_gray_dark"));
        view = new View(context);
        view.setBackgroundColor(ResourceHelper.getColor(context, "ls_blue"));
        view.setPivotX(0.0F);
        view.setScaleX(0.0F);
        addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
