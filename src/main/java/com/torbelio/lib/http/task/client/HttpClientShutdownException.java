/*
 * Checked exception with a fixed message saying the HttpTaskClient has been released, and no other
 * state.
 */
package com.torbelio.lib.http.task.client;

/**
 * HttpClient is Shutdown exception
 *
 */
public class HttpClientShutdownException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpClientShutdownException() {
        super("HttpTaskClient aldready Released");
    }

}
