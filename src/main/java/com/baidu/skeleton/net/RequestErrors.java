package com.baidu.skeleton.net;

/**
 * Errors of a classroom request. A {@link RequestException} carries the server's own message
 * (a reply whose result is not 0); any other throwable is a transport or parse failure.
 */
public class RequestErrors extends RuntimeException {

    public RequestErrors(String message) {
        super(message);
    }

    public static class RequestException extends RequestErrors {

        public RequestException(String message) {
            super(message);
        }
    }
}
