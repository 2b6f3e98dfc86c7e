package com.elrifen.wifi.settingsData;

/**
 * The app's backend addresses. The setting "speednet.backend" names the server; by default the
 * backend stand-in on this machine (stubs/server, README). The speed test's ping host, download
 * and upload addresses are the settings "speednet.ping", "speednet.download" and
 * "speednet.upload"; by default the third-party servers that the speed test was written for.
 */
public class settingData {
    public static final String server = System.getProperty("speednet.backend", "http://127.0.0.1:18765");
    public static final String initUrl = server + "/app/init";
    public static final String feedbackUrl = server + "/app/feedback";
    public static final String ping = System.getProperty("speednet.ping", "www.baidu.com");
    public static final String download = System.getProperty("speednet.download", "https://node-117-59-224-115.speedtest.cn:51090/download");
    public static final String upload = System.getProperty("speednet.upload", "https://wangsuceshi.bmcx.com/web_system/bmcx_com_www/system/file/wangsuceshi/q3/v/");
}
