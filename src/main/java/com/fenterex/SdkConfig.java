package com.fenterex;

/**
 * Float ball switches from the init reply: ballSwitch non-zero allows the ball, floatBallHalfHide
 * 1 hides half of it at the edge.
 */
public final class SdkConfig {
    public static int ballSwitch = 0;
    public static int floatBallHalfHide = 0;
}
