/*
 * Holder for one scanned network: its BSSID, SSID, capabilities, signal level, frequency, isLian
 * flag, jmStr text, sudu and an int ip.
 */
package com.elrifen.wifi.data;

public class WifiInfoT {
    public  String BSSID;
    public  String SSID;
    public String capabilities;
    public int level;
    public int frequency;
    public  boolean isLian;
    public String jmStr;
    public int sudu;
    public int ip;

    /**
     * The parameter order puts frequency before level, unlike the field order, so positional calls
     * must follow this signature.
     */
    public WifiInfoT(String BSSID, String SSID, String capabilities, int frequency, int level, boolean isLian, String jmStr, int sudu, int ip) {
        this.BSSID = BSSID;
        this.SSID = SSID;
        this.capabilities = capabilities;
        this.frequency = frequency;
        this.level = level;
        this.isLian = isLian;
        this.jmStr=jmStr;
        this.sudu=sudu;
        this.ip=ip;
    }
}
