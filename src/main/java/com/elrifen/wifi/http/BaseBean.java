package com.elrifen.wifi.http;

/**
 * An answer of the server: the body text, parsed by the caller.
 */
public class BaseBean {
    public String response;
}
