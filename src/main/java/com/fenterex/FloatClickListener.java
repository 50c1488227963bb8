package com.fenterex;

/** What the float welfare ball tells its owner. */
public interface FloatClickListener {
    void onShow(FloatWelfareView floatView);

    void onDismiss();
}
