package com.fenterex;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * A login page: inflates its layout into itself, then finds its views and binds their listeners.
 */
public abstract class BaseLayoutView extends LinearLayout {
    protected Context mContext;

    public BaseLayoutView(Context context, String layoutName) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(ResourceHelper.getIdentifier(context, "layout", layoutName), this);
        initViews(context);
        bindListeners();
    }

    public abstract void initViews(Context context);

    public abstract void bindListeners();
}
