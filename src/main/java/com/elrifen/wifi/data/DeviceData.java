/*
 * Plain holder of one device's type, IP, MAC, name and des strings.
 */
package com.elrifen.wifi.data;

public class DeviceData {
    public String type;
    public String ip;
    public String mac;
    public String name;
    public String des;
}
