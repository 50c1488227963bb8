package com.fenterex.lib;

/**
 * Results the SDK reports to the game. Code 0 is success, -1 failure and 205 a cancelled login.
 */
public interface LSListener {
    void init(int state, String msg);

    void login(int state, String msg);

    void logout();

    void paySuccess(int state, String msg);

    void payCancel();

    void exit();
}
