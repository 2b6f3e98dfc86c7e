/*
 * Response holder that adds to the inherited errno and errmsg a data object with one string value.
 */
package com.elrifen.wifi.data;

public class DataObj extends initData{
    public DataInfo data;
    public static class DataInfo{
        public String value;
    }
}
