/*
 * Holder with a single public string field, pingtai, and no behaviour.
 */
package com.elrifen.wifi.data;

public class GuangGaoJson {
    public String pingtai;
}
