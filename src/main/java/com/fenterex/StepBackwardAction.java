package com.fenterex;

import android.widget.TextView;

/** Ends a step back once the current badge has shrunk: its title dims, the connector before it empties. */
public class StepBackwardAction implements Runnable {
    private final StepIndicator indicator;
    private final TextView currentTitle;
    private final StepView previousView;

    public StepBackwardAction(StepIndicator indicator, TextView currentTitle, StepView previousView) {
        this.indicator = indicator;
        this.currentTitle = currentTitle;
        this.previousView = previousView;
    }

    @Override
    public void run() {
        currentTitle.setTextColor(ResourceHelper.getColor(currentTitle.getContext(), "ls_text_gray_dark"));
        previousView.view.animate().scaleX(0.0F);
        indicator.currentStep--;
        indicator.animating = false;
    }
}
