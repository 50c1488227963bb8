package com.fenterex.lib.http;

/**
 * Receives the text of a server reply on the main thread. A request that fails arrives here too,
 * as a reply with a non-zero code and a msg.
 */
public interface Callback {
    void callback(String reply);
}
