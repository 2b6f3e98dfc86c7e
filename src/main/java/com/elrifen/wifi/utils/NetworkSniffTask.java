/*
 * Probes every address that shares the first three octets of the phone's Wi-Fi address, on the
 * AsyncTask background thread, and lists those that answer. doInBackground builds the prefix and
 * then, for each last octet from 0 to 255, calls listener.run, tests reachability, and records
 * responding hosts above .1 as DeviceData. listener.stop receives the list when the loop ends or
 * when anything throws. Both callbacks run on the background thread, not the main thread, and
 * setOnScanListener must be called before execute.
 */
package com.elrifen.wifi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.elrifen.wifi.data.DeviceData;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class NetworkSniffTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "nstask";

    /**
     * Weak, so a finished screen's Context can be collected during the scan; if it is already
     * gone, the task does nothing and stop is not called.
     */
    private WeakReference<Context> mContextRef;
    private OnScanListener listener;

    /**
     * Filled on the background thread; stop receives this same list object.
     */
    private List<DeviceData> deviceDataList ;

    public NetworkSniffTask(Context context) {
        Log.d(TAG, "Let's sniff the network");
        this.mContextRef = new WeakReference<>(context);
        deviceDataList=new ArrayList<>();
    }

    public interface OnScanListener{
        public void run(int now_position);
        public void stop(List<DeviceData> data);
    }


    @Override
    protected Void doInBackground(Void... voids) {
        Log.d(TAG, "Let's sniff the network");
        try {
            Context context = this.mContextRef.get();
            if (context != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                String ipString =Formatter.formatIpAddress(wifiinfo.getIpAddress());

                Log.d(TAG, "activeNetwork: " + netInfo);
                Log.d(TAG, "ipString: " + ipString);

                String prefix = ipString.substring(0, ipString.lastIndexOf(".") + 1);
                Log.d(TAG, "prefix: " + prefix);

                for (int i = 0; i <= 255; i++) {
                    String testIp = prefix + String.valueOf(i);
                    listener.run(i);

                    InetAddress address = InetAddress.getByName(testIp);
                    // isReachable tries an ICMP echo when permitted, otherwise a TCP connection to
                    // port 7. At up to 30 ms per address, the loop can take about 7.7 s when
                    // nothing answers.
                    boolean reachable = address.isReachable(30);
                    // Performs the reverse lookup; the InetAddress caches the name, so the later
                    // getHostName calls reuse it.
                    address.getHostName();

                    // i>1 leaves out .0 and .1; .255 is still probed and recorded if it answers.
                    if(reachable && i>1){
                        DeviceData dd=new DeviceData();
                        dd.ip=address.getHostAddress();
                        // When reverse lookup finds no name, getHostName returns the address
                        // itself, and the fixed label is used. Otherwise only the part before the
                        // first '-' is kept, e.g. "android-abc123" gives "android".
                        dd.name=TextUtils.equals(address.getHostName(),address.getHostAddress())?"未知设备":address.getHostName().split("-")[0];
                        if(TextUtils.equals(address.getHostAddress(),ipString)){
                            dd.des="本机";
                            dd.type="phone";
                        } else {
                            dd.type="device";
                        }
                        deviceDataList.add(dd);
                        Log.i(TAG, "Host: " + address.getHostName()+"=="+address.getCanonicalHostName()+"=="+address.getAddress()+"=="+address.getHostAddress());
                    }

                    // stop runs after .255, or from the catch below when a probe throws first.
                    if(i==255){
                        Log.d("getIp","最后一次");
                        listener.stop(deviceDataList);
                    }

                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "Well that's not good.", t);
            // The caller still gets the devices found so far.
            listener.stop(deviceDataList);
        }
        return null;
    }

    public void setOnScanListener(OnScanListener listener) {
        this.listener = listener;
    }
}
