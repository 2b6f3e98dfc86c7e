package com.elrifen.wifi.settingsData;

/**
 * The app's backend addresses. The one setting "speednet.backend" names the server; by default
 * the backend stand-in on this machine (stubs/server, README).
 */
public class settingData {
    public static final String server = System.getProperty("speednet.backend", "http://127.0.0.1:18765");
    public static final String initUrl = server + "/app/init";
    public static final String feedbackUrl = server + "/app/feedback";
}
