package com.fenterex;

/** The real-name reply: the same {code, msg} handling as the phone bind. */
public class BindIdCallback extends BindCodeCallback {
    public BindIdCallback(BindCodeRequester requester, BindCodeRequester.Callback callback) {
        super(requester, callback);
    }
}
