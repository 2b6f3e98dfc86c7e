/*
 * Finds hosts that share the first three octets of the phone's Wi-Fi address, in two background
 * stages, and reports them to a listener on the main thread. startScan reads the phone's address;
 * a worker thread then sends an empty UDP datagram to each of .2 through .254, so the kernel
 * resolves their link addresses. After the sweep, execCatForArp reads /proc/net/arp on a second
 * thread and turns each resolved row into a DeviceData. Progress goes to listener.run and the
 * final list to listener.scan. setOnScanListener must be called before startScan, because every
 * callback uses listener directly.
 */
package com.elrifen.wifi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.elrifen.wifi.data.DeviceData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class IpScanner {

    /**
     * Dotted address of this phone; startScan sets it, and the ARP thread reads it to mark the
     * phone's own row.
     */
    private String hostIP;
    private Context context;
    private OnIpServerListener listener;
    /**
     * Handler on the main looper; every listener callback is posted through it, so listeners may
     * update views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Filled on the ARP thread and handed to listener.scan; startScan assigns a new list, so a
     * list already delivered is not changed by a later scan.
     */
    private List<DeviceData> deviceDataList = new ArrayList<>();

    public IpScanner(Context context) {
        this.context = context;
    }

    public void startScan() {
        // Each scan reports its own devices only.
        deviceDataList = new ArrayList<>();
        hostIP = getHostIP();
        int endIndexOflastDOT = hostIP.lastIndexOf(".");
        final String prefix = hostIP.substring(0, endIndexOflastDOT + 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket u = null;
                // Zero-length payload; only the destination address changes between sends, so one
                // packet object serves the whole loop.
                DatagramPacket dp = new DatagramPacket(new byte[0], 0, 0);
                try {
                    u = new DatagramSocket();
                    // Covers .2 through .254, leaving out .0, .1 and .255.
                    for (int i = 2; i < 255; i++) {
                        Log.e("kalshen", "run: udp-" + prefix + i);
                        dp.setAddress(InetAddress.getByName(prefix + String.valueOf(i)));
                        u.send(dp);
                        // 发送一半后换一个新的socket
                        if (i == 124) {
                            u.close();
                            u = new DatagramSocket();
                        }
                        // One progress tick per address, 253 in all.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.run(1);
                            }
                        });
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // A failed send still closes the socket and reads the ARP table, so the
                    // listener gets what has resolved. The table is read after the datagrams are
                    // sent, so entries have had time to appear.
                    if (u != null) u.close();
                    execCatForArp();
                }
            }
        }).start();
    }

    public interface OnIpServerListener {
        public void run(int now_position);

        public void scan(List<DeviceData> data);
    }


    /**
     * Runs on its own thread so the sweep thread can finish. /proc/net/arp has a header line, then
     * one row per entry with the columns IP address, HW type, Flags, HW address, Mask and Device.
     * After splitting on runs of spaces, ips[0] is the IP and ips[3] is the MAC.
     */
    private void execCatForArp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader bufferedReader = null;
                Process exec = null;
                try {
                    String line;
                    exec = Runtime.getRuntime().exec("cat " + "/proc/net/arp");
                    InputStream in = exec.getInputStream();
                    Log.d("wifi-ip", "WifiProbeManager2: " + in);
                    bufferedReader = new BufferedReader(new InputStreamReader(in));
                    while ((line = bufferedReader.readLine()) != null) {
                        Log.d("wifi-ip", "WifiProbeManager: " + line);
                        String[] ips = line.split(" +");
                        // Skips the header, which contains "IP", and rows whose hardware address
                        // is all zeros, which the kernel shows for neighbours not yet resolved.
                        if (!line.contains("00:00:00:00:00:00")&&!line.contains("IP")) {
                            if(!TextUtils.equals(ips[0].substring(ips[0].lastIndexOf(".")+1),"1")) {
                                DeviceData df = new DeviceData();
                                df.ip = ips[0];
                                df.mac = ips[3];
                                Log.d("xiaoshouji", hostIP +"======"+ ips[0]);
                                if(TextUtils.equals(hostIP,ips[0])){
                                    df.type="phone";
                                    df.des="本机";
                                } else {
                                    df.type="device";
                                }
                                deviceDataList.add(df);
                            }
                        }

                        // Posted for every line read, including the header and skipped rows.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.run(5);
                            }
                        });
                    }
                    // Posted after the last line, so on the main thread it follows every progress
                    // tick from this thread. If reading throws, scan is not posted.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.scan(deviceDataList);
                        }
                    });
                } catch (Exception e) {
                    Log.d("wifi-ip", "WifiProbeManager: " + e);
                    e.printStackTrace();
                } finally {
                    // The reader and the cat process are released however the read ends.
                    try {
                        if (bufferedReader != null) bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (exec != null) exec.destroy();
                }
            }
        }).start();


    }
    
    private String getHostIP() {
        String hostIp = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.getActiveNetworkInfo();
            WifiManager wifiManager = (WifiManager) context
                    .getApplicationContext().getSystemService(
                            Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            hostIp = Formatter.formatIpAddress(wifiinfo.getIpAddress());
        } catch (Exception ex) {
            Log.i("kalshen", "SocketException");
            ex.printStackTrace();
        }
        return hostIp;
    }

    public void setOnScanListener(OnIpServerListener listener) {
        this.listener = listener;
    }
}
