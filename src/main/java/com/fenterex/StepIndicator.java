package com.fenterex;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The bind screen's steps in a row: each a badge over its title, a connector between two. The first
 * step is reached at the start; the screen moves {@link #currentStep} with StepForwardAction and
 * StepBackwardAction.
 */
public class StepIndicator extends LinearLayout {
    public boolean animating;
    public int currentStep;
    public int stepCount;
    public List<Step> steps = new ArrayList<>();

    public static class Step {
        /** The connector after this step; null for the last. */
        public StepView stepView;
        public StepLabel stepLabel;
        public TextView titleText;
    }

    public StepIndicator(Context context, String... titles) {
        super(context);
        stepCount = titles.length;
        int badge = ActivityUtils.dpToPx(context, 24.0F);
        int line = ActivityUtils.dpToPx(context, 2.0F);
        for (int i = 0; i < stepCount; i++) {
            Step step = new Step();
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            step.stepLabel = new StepLabel(context, i + 1);
            column.addView(step.stepLabel);
            step.titleText = new TextView(context);
            step.titleText.setText(titles[i]);
            step.titleText.setTextColor(ResourceHelper.getColor(context,
                    i == 0 ? "ls_blue" : "ls_text_gray_dark"));
            column.addView(step.titleText);
            addView(column);
            if (i > 0) {
                step.stepLabel.view.setScaleX(0.0F);
                step.stepLabel.view.setScaleY(0.0F);
            }
            if (i < stepCount - 1) {
                step.stepView = new StepView(context);
                LayoutParams params = new LayoutParams(0, line, 1.0F);
                params.topMargin = (badge - line) / 2;
                addView(step.stepView, params);
            }
            steps.add(step);
        }
    }
}
