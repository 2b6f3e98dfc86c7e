/*
 * Shows the phone's current Wi-Fi connection and a list of nearby networks, and sends taps to
 * other screens and cleanup actions. onCreateView inflates the layout and wires click listeners.
 * It then loads the connection snapshot into myWifi and fills nowWifiList from scan results, with
 * the connected access point first. A WifiBroadcastReceiver listens for Wi-Fi state, network state
 * and scan-result broadcasts and posts strings to wifiHandler, which reloads the snapshot and the
 * list. Loading the list needs coarse location permission: without it the fragment asks, then
 * retries from onRequestPermissionsResult.
 */
package com.elrifen.wifi.ui.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.elrifen.wifi.R;
import com.elrifen.wifi.adapter.AdWifiList;
import com.elrifen.wifi.data.WifiInfoT;
import com.elrifen.wifi.receiver.WifiBroadcastReceiver;
import com.elrifen.wifi.settingsData.MyListView;
import com.elrifen.wifi.ui.HomeErr;
import com.elrifen.wifi.ui.WifiCeSu;
import com.elrifen.wifi.ui.WifiDetail;
import com.elrifen.wifi.ui.WifiFangCeng;
import com.elrifen.wifi.ui.WifiJiaSu;
import com.elrifen.wifi.ui.setting;
import com.elrifen.wifi.utils.DateUtil;
import com.elrifen.wifi.utils.WifiUtils;
import com.elrifen.wifi.utils.clearUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private HomeViewModel homeViewModel;


    /**
     * to_err is visible only while overlay permission is missing (see isErrShow), and both buttons
     * open other activities from onClick.
     */
    private ImageView to_err,to_setting;

    private LinearLayout wifi_button_detail,wifi_button_cesu,wifi_button_device,phone_ql ,phone_js,phone_jw,phone_sd;

    private TextView wifi_button_jiasu;
    private TextView my_wifi,my_wifi_status,wifi_qd;

    private ImageView wifi_qd_img ;

    /**
     * Rebuilt in place by getNowWifiList on every refresh: it is cleared, then refilled with the
     * connected network first and the rest ordered by level.
     */
    private List<WifiInfoT> nowWifiList = new ArrayList<>();
    private MyListView wifi_list;
    private AdWifiList wifiAdapter;

    /**
     * Time of the last refresh triggered by a list-change message, checked against a 20 * 1000
     * window in wifiHandler; starting at 0 makes the first such message always refresh.
     */
    private Long nextTime = Long.valueOf(0);

    private String nowWifiJmStr ; // 当前的wifi加密
    private WifiBroadcastReceiver wifiReceiver;
    /**
     * getNowWifiList and the detail buttons read this snapshot's SSID, BSSID, RSSI, link speed and
     * IP, so showMyWifiInfo must fill it before they run.
     */
    private WifiInfo myWifi;
    private View root;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        // Kept in a field because initView and onClick look views up through it; initView must run
        // before initData, which writes into those views.
        root = inflater.inflate(R.layout.fragment_home, container, false);

        initView();
        initData();
        return root;
    }

    private void initView(){
        wifi_list = root.findViewById(R.id.wifi_list);
        my_wifi = root.findViewById(R.id.my_wifi);
        my_wifi_status = root.findViewById(R.id.my_wifi_status);
        wifi_qd_img = root.findViewById(R.id.wifi_qd_img) ;
        wifi_qd = root.findViewById(R.id.wifi_qd) ;


        wifi_button_detail = root.findViewById(R.id.wifi_button_detail);
        wifi_button_cesu = root.findViewById(R.id.wifi_button_cesu);
        wifi_button_device = root.findViewById(R.id.wifi_button_device);
        wifi_button_jiasu =  root.findViewById(R.id.wifi_button_jiasu);

        phone_ql =   root.findViewById(R.id.phone_ql);
        phone_js =   root.findViewById(R.id.phone_js);
        phone_jw =   root.findViewById(R.id.phone_jw);
        phone_sd =   root.findViewById(R.id.phone_sd);

        to_setting = root.findViewById(R.id.to_setting);
        to_err = root.findViewById(R.id.to_err);
        to_err.setOnClickListener(this);
        to_setting.setOnClickListener(this);

        wifi_button_detail.setOnClickListener(this);
        wifi_button_cesu.setOnClickListener(this);
        wifi_button_device.setOnClickListener(this);
        wifi_button_jiasu.setOnClickListener(this);

        phone_ql.setOnClickListener(this);
        phone_js.setOnClickListener(this);
        phone_jw.setOnClickListener(this);
        phone_sd.setOnClickListener(this);


    }

    /**
     * Called at start and again after each permission answer, so the to_err entry tracks the
     * current overlay permission without a restart.
     */
    private void isErrShow(){
        if (!Settings.canDrawOverlays(getContext())){
            to_err.setVisibility(View.VISIBLE);
        }else {
            to_err.setVisibility(View.GONE);
        }
    }

    private void initData(){
        // The list matches scan results against myWifi, so it is read before the first load.
        showMyWifiInfo();
        getNowWifiList();
        isErrShow();
        wifiAdapter = new AdWifiList(nowWifiList, getContext());
        wifi_list.setAdapter(wifiAdapter);

        // The receiver gets wifiHandler, so broadcast events reach this fragment as messages
        // handled there.
        wifiReceiver = new WifiBroadcastReceiver(wifiHandler);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered on the fragment's context each time the view is made. onDestroyView
        // unregisters it from that same context, so the two must stay paired.
        getContext().registerReceiver(wifiReceiver, filter);

    }

    /**
     * Starts a scan, then reads the connection info through WifiUtils and sets the name, status
     * text, percentage and signal icon from it.
     */
    private void showMyWifiInfo(){
        WifiManager manager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        manager.startScan();
        myWifi = WifiUtils.getWiFiInfo(manager);

        my_wifi.setText(myWifi.getSSID());
        // With no network, WifiInfo reports WifiManager.UNKNOWN_SSID: treated as not connected.
        if(myWifi.getSSID().equals(WifiManager.UNKNOWN_SSID)){
            Glide.with(getContext()).load(R.drawable.wifi_no).into(wifi_qd_img) ;
            my_wifi_status.setText("未连接");
            wifi_qd.setText("未连接");
        }else{
            my_wifi_status.setText("已连接");
            // The shown percentage is the absolute link speed capped at 100: a 72 Mbps link shows
            // "72%", and a 150 Mbps link shows "100%".
            int speed =  Math.abs(myWifi.getLinkSpeed()) ;
            wifi_qd.setText( (speed<=100? speed:100 ) + "%");
            String wifiIcon = "wifi" ;

            // The icon uses the uncapped speed: 72 gives "wifi_3", 150 gives "wifi_4" and 30 gives
            // "wifi_1". The name is resolved to a drawable id at runtime, so drawables with
            // exactly these names must exist.
            if(speed>=80){
                wifiIcon = wifiIcon +  "_4" ;
            }else if(speed>=60){
                wifiIcon = wifiIcon +  "_3" ;
            }else if(speed>=40){
                wifiIcon = wifiIcon +  "_2" ;
            }else{
                wifiIcon = wifiIcon +  "_1" ;
            }

            Glide.with(getContext()).load(getContext().getResources().getIdentifier(wifiIcon,"drawable", getContext().getPackageName())).into(wifi_qd_img) ;

        }

    }

    /**
     * Switches on the text of msg.obj, which the receiver supplies. Only the list-change case and
     * the two connection cases act; the on/off and unknown cases are ignored.
     */
    private Handler wifiHandler = new Handler(){
        public void handleMessage(Message msg) {
            Log.d("dada", "" + msg.obj);
            String msgType = msg.obj.toString();
            switch (msgType) {
                case "列表发生变化":
                    // Allows at most one list-change refresh per 20 seconds. With a refresh at
                    // time t, a change at t+15 s is dropped and one at t+25 s refreshes; dropped
                    // changes are not replayed.
                    if (nextTime < (DateUtil.getCurTimeLong() - (20 * 1000))) { // 防止频繁刷新
                        nextTime = DateUtil.getCurTimeLong();
                        getNowWifiList() ;
                    }
                    break;
                case "正在打开":
                    break;
                case "已经关闭":
                    break;
                case "正在关闭":
                    break;
                case "已经打开":
                    break;
                // A connection change reloads the snapshot before the list, because the list finds
                // the connected entry by myWifi's BSSID. This path skips the throttle and leaves
                // nextTime unchanged.
                case "已连接":
                case "没连接":
                    showMyWifiInfo();
                    getNowWifiList() ;
                    break;

                case "未知":
                    break;
            }
        }
    };


    /**
     * Orders by the stored level, larger first, equal levels as equal. Levels are stored as a
     * 0–100 strength (WifiUtils.getLevel), so -55 dBm or more is held as 100 and -80 dBm as 44.
     */
    private Comparator<WifiInfoT> comparator = new Comparator<WifiInfoT>() {
        @Override
        public int compare(WifiInfoT o1, WifiInfoT o2) {
            // Swapping the arguments gives descending order, and Integer.compare avoids the
            // overflow a subtraction could hit. Collections.sort is stable, so equal levels keep
            // their scan order.
            return Integer.compare(o2.level, o1.level);
        }
    };

    /**
     * Without permission this only asks for it (request code 100) and leaves the list as it was;
     * onRequestPermissionsResult calls back in after a grant.
     */
    private void getNowWifiList(){

        //判断是否有权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //请求权限
            requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
        } else {
            // 有权限
            try {
                WifiManager wifiManager = (WifiManager) getContext().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                // startScan does not wait for the scan. getScanResults returns the last finished
                // scan, and a new finished scan later arrives as SCAN_RESULTS_AVAILABLE_ACTION
                // through the receiver.
                wifiManager.startScan();
                List<ScanResult> wifiList = wifiManager.getScanResults();
                nowWifiList.clear();
                List<WifiInfoT> list = new ArrayList<>();
                WifiInfoT nowWifi = null;
                for (int i = 0; i < wifiList.size(); i++) {
                    ScanResult scanResult = wifiList.get(i);
                    // Entries with an empty SSID are skipped.
                    if(!scanResult.SSID.equals("")) {
                        String wifi_jm = "no" ;

                        // The checks run in this order, so capabilities naming both WPA and WEP
                        // count as WPA. "[WPA2-PSK-CCMP][ESS]" also gives "WPA" because it
                        // contains that text, and anything else is "no".
                        if(scanResult.capabilities.contains("WPA") || scanResult.capabilities.contains("wpa")){
                            wifi_jm = "WPA";
                        }else if(scanResult.capabilities.contains("WEP") || scanResult.capabilities.contains("wep")){
                            wifi_jm = "WEP";
                        }else{
                            wifi_jm = "no";
                        }

                        // The connected access point is matched by BSSID and built from myWifi's
                        // RSSI, link speed and IP, not from scan values. If several scan entries
                        // share that BSSID, the last one wins.
                        if(scanResult.BSSID.equals( myWifi.getBSSID() )){
                            nowWifiJmStr =  wifi_jm ;
                            nowWifi = new WifiInfoT(scanResult.BSSID,scanResult.SSID, scanResult.capabilities, scanResult.frequency, WifiUtils.getLevel(myWifi.getRssi()), scanResult.BSSID.equals( myWifi.getBSSID() ),wifi_jm,myWifi.getLinkSpeed(),myWifi.getIpAddress()) ;
                        }else{
                            // Other networks are merged by SSID, so two access points of one
                            // network become one row. Another access point with the connected
                            // network's SSID still gets its own row here.
                            int position = getItemPosition(list, wifiList.get(i)); //判断是否之前已经放入列表
                            if (position == -1) { //找不到放入列表
                                list.add(new WifiInfoT(scanResult.BSSID,scanResult.SSID, scanResult.capabilities, scanResult.frequency, WifiUtils.getLevel(scanResult.level), scanResult.BSSID.equals( myWifi.getBSSID() ),wifi_jm,0,0));
                            } else {
                                // Only a stronger reading replaces the kept entry, at the same
                                // index, so the row holds the strongest BSSID seen for that SSID.
                                // The flag argument is always false in this branch, since the
                                // BSSID did not match.
                                if (list.get(position).level < WifiUtils.getLevel(wifiList.get(i).level)) { //比较并设置最大的信号强度
                                    list.remove(position);
                                    list.add(position, new WifiInfoT(scanResult.BSSID,scanResult.SSID, scanResult.capabilities, scanResult.frequency, WifiUtils.getLevel(scanResult.level), scanResult.BSSID.equals( myWifi.getBSSID() ),wifi_jm,0,0));
                                }
                            }
                        }
                    }
                }
                // Sorting runs before the connected entry is added, so that entry stays at index 0
                // whatever its level.
                Collections.sort(list, comparator);


                if(nowWifi != null){
                        list.add(0,nowWifi); // 如果能搜到连接的WIFI 就直接放行在WiFi列表里面
                }

                // nowWifiList was cleared above, so afterwards it holds exactly the new list.
                nowWifiList.addAll(0,list);
                // The first call comes from initData before the adapter is built, and this check
                // lets that call fill the list without a notify.
                if(wifiAdapter != null) wifiAdapter.notifyDataSetChanged();
            }catch (Throwable e){
                Log.d("dada",""+e) ;
            }
        }


    }

    /**
     * 判断是否已有数据
     */
    private int getItemPosition(List<WifiInfoT> list, ScanResult result) {
        // Returns the index of the first entry whose SSID equals the result's, or -1 when none
        // does; BSSID plays no part.
        for (int i = 0; i < list.size(); i++) {
            if (result.SSID.equals(list.get(i).SSID)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("dada","page授权回来？requestCode="+requestCode) ;
        // Only an allowed answer goes on: asking again after a refusal is answered at once while
        // MainActivity's own request is open, and that would ask again without end.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
             getNowWifiList() ; //允许之后继续执行
        }
        // Runs for every request code and answer, so the overlay entry is re-checked after each
        // permission prompt.
        isErrShow();
    }


    @Override
    public void onDestroyView() {
        // Unregisters the same receiver object that initData registered for this view.
        super.onDestroyView();
        // 清注册
        getContext().unregisterReceiver(wifiReceiver);
    }



    @Override
    public void onClick(View v) {
        wifi_button_detail = root.findViewById(R.id.wifi_button_detail);
        wifi_button_cesu = root.findViewById(R.id.wifi_button_cesu);
        wifi_button_device = root.findViewById(R.id.wifi_button_device);
        wifi_button_jiasu =  root.findViewById(R.id.wifi_button_jiasu);


        // Any Throwable from the actions below is caught and dropped, so a failed tap leaves the
        // screen as it was.
        try{
            Intent intent ;
            // Cleanup rows call clearUtil with a mode string, and the other views start activities
            // from the fragment's context.
            switch (v.getId()){
                case R.id.phone_ql :
                    clearUtil.clearInfo(getActivity(),getContext(),"sjql") ;
                    break ;
                case R.id.phone_js :
                // phone_js and phone_sd share the "ncjs" mode.
                case R.id.phone_sd :
                    clearUtil.clearInfo(getActivity(),getContext(),"ncjs") ;
                    break ;
                case R.id.phone_jw :
                    clearUtil.clearInfo(getActivity(),getContext(),"sjjw") ;
                    break ;
                case R.id.wifi_button_cesu :
                    intent = new Intent(getContext(), WifiCeSu.class) ;
                    getContext().startActivity(intent);
                    break ;
                // The detail screen gets snapshot values, with "qd" passed through
                // WifiUtils.getLevel the same way list levels are.
                case R.id.wifi_button_detail :
                    intent = new Intent(getContext(), WifiDetail.class) ;
                    intent.putExtra("name",myWifi.getSSID()) ;
                    intent.putExtra("nowSsid",myWifi.getBSSID()) ;
                    intent.putExtra("sd",myWifi.getLinkSpeed()) ;
                    intent.putExtra("qd",WifiUtils.getLevel(myWifi.getRssi())) ;
                    // nowWifiJmStr stays null until a scan has included the connected BSSID, so
                    // "jm" can arrive as null.
                    intent.putExtra("jm",nowWifiJmStr) ;
                    intent.putExtra("ip",myWifi.getIpAddress()) ;
                    getContext().startActivity(intent);
                    break;
                case R.id.wifi_button_device :
                     intent = new Intent(getContext(), WifiFangCeng.class);
                    intent.putExtra("name",myWifi.getSSID()) ;
                    getContext().startActivity(intent);
                    break;
                case R.id.wifi_button_jiasu :
                     intent = new Intent(getContext(), WifiJiaSu.class);
                    intent.putExtra("name",myWifi.getSSID()) ;
                    getContext().startActivity(intent);
                    break;
                case R.id.to_err :
                    getContext().startActivity(new Intent(getContext(), HomeErr.class));
                    break ;
                case R.id.to_setting :
                    getContext().startActivity(new Intent(getContext(), setting.class));
                    break ;

            }
        }catch (Throwable e){

        }

    }

}
