package com.fenterex;

import android.util.SparseArray;

/** The float buttons shown after a login, by scene. */
public final class FloatButtonManager {
    private static final FloatButtonManager instance = new FloatButtonManager();
    /** The register scene has the SDK's one float button. */
    private final SparseArray<FloatButton> registerButtons = new SparseArray<>();

    public enum Scene {
        REGISTER
    }

    private FloatButtonManager() {
        registerButtons.put(0, new FloatButton());
    }

    public static FloatButtonManager getInstance() {
        return instance;
    }

    public SparseArray<FloatButton> getFloatButtons(Scene scene) {
        return scene == Scene.REGISTER ? registerButtons : null;
    }
}
