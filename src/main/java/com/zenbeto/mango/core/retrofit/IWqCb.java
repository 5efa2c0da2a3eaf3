package com.zenbeto.mango.core.retrofit;

/**
 * "Request finished" callback used by every model: ok() on success, bad(reason, code) with the
 * server's message and the HTTP status (or a local code such as -1) on failure.
 */
public interface IWqCb {
    void ok();

    /**
     * A code below 100 cannot be an HTTP status, so it marks a local failure.
     */
    void bad(String reason, int code);
}
