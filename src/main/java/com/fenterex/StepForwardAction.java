package com.fenterex;

import android.widget.TextView;

/** Ends a step forward once the connector is filled: the next badge grows, its title lights up. */
public class StepForwardAction implements Runnable {
    private final StepIndicator indicator;
    private final StepLabel nextLabel;
    private final TextView nextTitle;

    public StepForwardAction(StepIndicator indicator, StepLabel nextLabel, TextView nextTitle) {
        this.indicator = indicator;
        this.nextLabel = nextLabel;
        this.nextTitle = nextTitle;
    }

    @Override
    public void run() {
        nextLabel.view.animate().scaleX(1.0F).scaleY(1.0F);
        nextTitle.setTextColor(ResourceHelper.getColor(nextTitle.getContext(), "ls_blue"));
        indicator.currentStep++;
        indicator.animating = false;
    }
}
