package com.fenterex;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/** Backgrounds of the text buttons: light grey while pressed, clear otherwise. */
public final class ButtonBackgrounds {
    /** A new drawable on every call, as a drawable's state belongs to one view. */
    public static Drawable create() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#DDE3EC")));
        drawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        return drawable;
    }
}
