/*
 * Shows the details of one Wi‑Fi network and lets the user connect to it or disconnect from it.
 * onCreate lays out the header, binds the views, then passes the launching Intent's extras to
 * setInfo. setInfo fills the text views, records nowSsid, nowJm and isOpen, and picks the button
 * mode from whether an IP is present. The button either asks for a password through inputDialog or
 * connects straight away, through connectWifi from the WifiActivity base. The success callback
 * rereads the live connection with getMyNowWif and runs setInfo again, so the screen switches to
 * its connected state.
 */
package com.elrifen.wifi.ui;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tj24.easywifi.wifi.WifiActivity;
import com.elrifen.wifi.R;
import com.elrifen.wifi.dialog.inputDialog;
import com.elrifen.wifi.utils.DensityUtil;
import com.elrifen.wifi.utils.WifiUtils;
import com.elrifen.wifi.utils.alertUtil;
import com.elrifen.wifi.utils.getNavigation;

public class WifiDetail extends WifiActivity implements View.OnClickListener {

    private TextView wifi_detail_name,wifi_detail_qd,wifi_detail_jm,wifi_detail_sd,wifi_detail_ip,wifi_detail_button;
    private LinearLayout wifi_detail_sd_box,wifi_detail_ip_box;
    /**
     * nowSsid and nowJm hold the network that setInfo last showed. The click handler and
     * getMyNowWif read them, so setInfo must have run before the button is used.
     */
    private String nowSsid, nowJm;
    /**
     * True only when jm is exactly "no". It selects the passwordless connect path in onClick.
     */
    private boolean isOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_detail);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setPageTopPadding();
        setView();
        setData();
    }
    /**
     * Header height is the status bar height plus 56 dp, and the same status bar height becomes
     * the top padding. This keeps the back icon below the status bar, which the full-screen layout
     * flag in onCreate draws over. The cast assumes home_top's parent is a LinearLayout.
     */
    private void setPageTopPadding() {
        RelativeLayout home_top = findViewById(R.id.home_top);
        LinearLayout.LayoutParams homeLayoutParams = (LinearLayout.LayoutParams) home_top.getLayoutParams();
        homeLayoutParams.height = getNavigation.getStatusBarHeight(this)+DensityUtil.dip2px(this,56);
        home_top.setLayoutParams(homeLayoutParams);
        home_top.setPadding(DensityUtil.dip2px(this,10),getNavigation.getStatusBarHeight(this),DensityUtil.dip2px(this,10),0);
        ImageView top_back = findViewById(R.id.top_back);
        top_back.setOnClickListener(this);
    }
    private void setView() {
        wifi_detail_name = findViewById(R.id.wifi_detail_name);
        wifi_detail_qd = findViewById(R.id.wifi_detail_qd);
        wifi_detail_jm = findViewById(R.id.wifi_detail_jm);
        wifi_detail_sd = findViewById(R.id.wifi_detail_sd);
        wifi_detail_ip = findViewById(R.id.wifi_detail_ip);
        wifi_detail_sd_box = findViewById(R.id.wifi_detail_sd_box);
        wifi_detail_ip_box = findViewById(R.id.wifi_detail_ip_box);
        wifi_detail_button = findViewById(R.id.wifi_detail_button);
        wifi_detail_button.setOnClickListener(this);
    }

    /**
     * Missing int extras default to 0, which setInfo treats as no speed and no IP. That puts the
     * screen in connect mode.
     */
    private void setData() {
        Intent myIntent = getIntent();
        String name = myIntent.getStringExtra("name");
        int qd = myIntent.getIntExtra("qd",0);
        String jm = myIntent.getStringExtra("jm");
        int sd = myIntent.getIntExtra("sd",0);
        int ip = myIntent.getIntExtra("ip",0);
        setInfo(name,qd,jm,sd,ip);
    }

    /**
     * Runs from setData at start and again from getMyNowWif after a connect. For that reason each
     * branch below sets visibility both ways instead of relying on the layout default.
     */
    private void setInfo(String name, int qd, String jm, int sd,int ip) {
        nowSsid = name;
        nowJm = jm;
        // qd arrives as a 0–100 strength (WifiUtils.getLevel), e.g. -65 dBm shows "77%" and
        // -30 dBm "100%"; abs() and the cap keep it in range. A missing extra shows "0%".
        int show_qd = Math.abs(qd);
        wifi_detail_name.setText(""+name);
        wifi_detail_qd.setText(""+(show_qd>100?100:show_qd)+"%");
        // A jm of "no" shows the none label, and any other value is shown as it is. jm must be
        // non-null here, because equals is called on it.
        wifi_detail_jm.setText(""+(jm.equals("no")?"无":jm));
        wifi_detail_sd.setText(sd+"Mbps");
        wifi_detail_ip.setText(""+intToIp(ip));
        isOpen = jm.equals("no");
        // A speed of 0 hides the whole speed row instead of showing "0Mbps".
        if(sd==0){
            wifi_detail_sd_box.setVisibility(View.GONE);
        }else{
            wifi_detail_sd_box.setVisibility(View.VISIBLE);
        }
        // An ip of 0 means no address, so the IP row is hidden and the button offers connect. Any
        // other value hides the button but still sets its disconnect label, which onClick compares
        // against.
        if(ip==0){
            wifi_detail_ip_box.setVisibility(View.GONE);
            wifi_detail_button.setText("连接");
        }else{
            wifi_detail_ip_box.setVisibility(View.VISIBLE);
            wifi_detail_button.setVisibility(View.GONE);
            wifi_detail_button.setText("断开连接");
        }
    }

    /**
     * Reads the int low byte first, as WifiInfo.getIpAddress packs it. Shift binds tighter than &,
     * so each part is 0xFF & (paramInt >> n). Example: 0x0101A8C0 gives 192.168.1.1. The mask also
     * drops the sign bits that >> copies in for a negative int, and 0 gives 0.0.0.0.
     */
    private String intToIp(int paramInt) {
        return (paramInt & 0xFF) + "." + (0xFF & paramInt >> 8) + "." + (0xFF & paramInt >> 16)
                + "." + (0xFF & paramInt >> 24);
    }

    /**
     * Rebuilds the screen from the live connection instead of the Intent. WifiInfo supplies no jm
     * value here, so nowJm is carried over unchanged.
     */
    private void getMyNowWif(){
        String name ;
        int qd;
        String jm;
        int sd;
        int ip;
        WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiManager.startScan();
        WifiInfo wifiInfo = WifiUtils.getWiFiInfo(mWifiManager);
        // A name without a quote at both ends is left unchanged.
        name = wifiInfo.getSSID().replaceAll("^\"(.*)\"$", "$1"); // 去掉 SSID 两侧的引号
        jm=nowJm;
        sd=wifiInfo.getLinkSpeed();
        qd=WifiUtils.getLevel(wifiInfo.getRssi());
        ip=wifiInfo.getIpAddress();
        setInfo(name,qd,jm,sd,ip);
    }
    @Override
    public void onClick(View view) {
        WifiManager mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        int viewId = view.getId();
        switch (viewId){
            case R.id.top_back:
                //返回
                finish();
                break;
            case R.id.wifi_detail_button:
                // The mode is read back from the label that setInfo set, so these strings must
                // stay identical to the ones in setInfo.
                if(wifi_detail_button.getText().toString().equals("连接")){
                    //连接
                    if(!isOpen){
                        //有密码dia输入后去联网
                        alertUtil.showLoading(this);
                        // The loading indicator is shown before the dialog, and the connect
                        // callbacks hide it. The third argument is 3 when nowJm is exactly "WPA"
                        // and 2 for any other protected type.
                        new inputDialog(this, "请输入密码", "请输入密码",0,0, new inputDialog.InputDialogBack() {
                            @Override
                            public void callBackObj(String password) {
                                connectWifi(nowSsid, password, nowJm.equals("WPA")?3:2);
                            }
                        }).show();
                    }else{
                        //无密码直接连
                        connectWifi(nowSsid,"", 1);
                    }
                }else{
                    //断开连接
                    WifiUtils.disconnectNetwork(mWifiManager);
                }
                break;
        }
    }
    @Override
    public void onConnectWifiSucess() {
        alertUtil.hideLoading();
        alertUtil.Go(this,"连接成功！！");
        getMyNowWif();
    }
    @Override
    public void onConnectWifiFail(String e) {
        // The failure text e is shown as is, and the screen keeps its current state.
        alertUtil.hideLoading();
        alertUtil.Go(this,e);
    }
}
