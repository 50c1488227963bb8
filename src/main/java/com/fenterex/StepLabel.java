package com.fenterex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A step's round number badge: a grey one below, and {@link #view}, the blue one that grows over it when the step is reached. */
public class StepLabel extends FrameLayout {
    public View view;

    public StepLabel(Context context, int number) {
        super(context);
        addView(badge(context, number, ResourceHelper.getColor(context, "ls_text_gray_dark")));
        view = badge(context, number, ResourceHelper.getColor(context, "ls_blue"));
        addView(view);
    }

    private static TextView badge(Context context, int number, int color) {
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(color);
        TextView badge = new TextView(context);
        badge.setBackground(round);
        badge.setText(String.valueOf(number));
        badge.setTextColor(Color.WHITE);
        badge.setGravity(Gravity.CENTER);
        int size = ActivityUtils.dpToPx(context, 24.0F);
        badge.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        return badge;
    }
}
