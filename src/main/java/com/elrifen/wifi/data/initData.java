/*
 * Base holder of an int errno and string errmsg, extended by DataObj.
 */
package com.elrifen.wifi.data;

public class initData {
    public int errno;
    public String errmsg;
}
