package com.fenterex;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

/** Backgrounds of the text buttons: light grey, fainter while pressed. */
public final class ButtonBackgrounds {
    /** A new drawable on every call, as a drawable's state belongs to one view. */
    public static Drawable create() {
        return PrivacyPolicyDialog.createPressStateBackground(8f, Color.parseColor("#E6EBF2"));
    }
}
