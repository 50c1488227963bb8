package com.fenterex.lib.model;

/**
 * Parameters the game may fix for every request; an empty refer lets the SDK resolve its own.
 */
public class SDKCommonParams {
    public String refer;

    public SDKCommonParams(Builder builder) {
        this.refer = builder.refer;
    }

    public static class Builder {
        public String refer;
    }
}
