/*
 * Start screen. It first shows the agreement dialog, then a permission panel, and then goes on to
 * MainActivity. Each step's result is kept in preferences, so later starts skip steps already
 * done. In parallel it requests the server setting; the answer is parsed, matched against this
 * build's UMENG_CHANNEL, and stored as "isShowGuangGao". next, onResume and onPause share canJump,
 * so that MainActivity is only started while this screen is in the foreground.
 */
package com.elrifen.wifi;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.elrifen.wifi.base.BaseActivity;
import com.elrifen.wifi.data.DataObj;
import com.elrifen.wifi.data.GuangGaoJson;
import com.elrifen.wifi.dialog.xieyi;
import com.elrifen.wifi.http.BaseBean;
import com.elrifen.wifi.http.HttpUtils;
import com.elrifen.wifi.http.OKHttpListener;
import com.elrifen.wifi.settingsData.settingData;
import com.elrifen.wifi.utils.PrefUtils;
import com.elrifen.wifi.utils.Utils;

public class splashActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "splashactivity_log";
    private ViewGroup container;
    private Button button_open;
    /**
     * Set false by onPause and true by onResume. A next() call made while it is false only sets it
     * to true and does not navigate.
     */
    private boolean canJump;
    private boolean adShow;
    private boolean noAd;
    private LinearLayout shouquan;
    private LinearLayout bottom_box;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getServeSetting();
        setView();
        setData();
    }

    private void getServeSetting(){
        // The callback moves parsing to the UI thread. No failure callback is passed here, so on a
        // failed request the stored flag keeps its old value.
        HttpUtils.getDefault(this, settingData.initUrl, BaseBean.class, new OKHttpListener<BaseBean>() {
            @Override
            public void onSuccess(final BaseBean bean) {
                splashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processData(bean.response);
                    }
                });

            }
        });
    }

    // The answer is kept for the next start though this screen has finished by the time it comes.
    @Override
    public boolean isDiscardHttp() {
        return false;
    }

    private void processData(String response) {
        try{
            // The answer is parsed twice: data.value inside the outer object is itself a JSON
            // string, which is parsed into GuangGaoJson. Any exception is swallowed, and the
            // preference is then left as it was.
            DataObj dataObj = new Gson().fromJson(response,DataObj.class);
            GuangGaoJson guangGaoJson = new Gson().fromJson(dataObj.data.value, GuangGaoJson.class);

            getAppType(guangGaoJson.pingtai);
        }catch (Exception e){

        }

    }

    private void getAppType(String data){

        // pingtai is a comma-separated list of channel_number pairs. Example: "a_1,b_0" with
        // channel "b" stores false, because 0 is below 1. If several pairs match, the last one
        // wins; with no match, nothing is written.
        String[] pieces = data.split(",");
        for (String s : pieces) {
            String[] pair = s.split("_");
            String channel = Utils.getAppMetaData(this,"UMENG_CHANNEL");
            if(pair[0].equals(channel)){
                boolean isShow = true;
                if(Integer.parseInt(pair[1]) <1){
                    isShow = false;
                }
                PrefUtils.putBoolean(splashActivity.this, "isShowGuangGao",isShow);
            }
        }
    }


    private void setView(){
        container = findViewById(R.id.splash_container);
        button_open = findViewById(R.id.button_open);
        shouquan = findViewById(R.id.shouquan);
        bottom_box = findViewById(R.id.bottom_box);

        button_open.setOnClickListener(this);
    }

    /**
     * Each step that completes calls this again, so it moves on from the first step still open:
     * the agreement dialog, then the permission panel, then MainActivity. The dialog's back call
     * only calls it again; the dialog itself must store "isShowXieYi", or the dialog returns.
     */
    private void setData(){

        boolean isShowXieYi = PrefUtils.getBoolean(splashActivity.this,"isShowXieYi",false);
        if (!isShowXieYi ){
            xieyi mxy = new xieyi(splashActivity.this, new xieyi.XieYiBack() {
                @Override
                public void callBackObj(String info) {
                    setData();
                }
            });
            mxy.setCanceledOnTouchOutside(false);
            mxy.show();
            return;
        }

        boolean isShouquan = PrefUtils.getBoolean(splashActivity.this, "isShouQuan",false);

         if (!isShouquan){
            //未授权
            bottom_box.setVisibility(View.GONE);
            shouquan.setVisibility(View.VISIBLE);
        }else {
            boolean isShow = PrefUtils.getBoolean(splashActivity.this,"isShowGuangGao",false);
            if(isShow){

                shouquan.setVisibility(View.GONE);
                bottom_box.setVisibility(View.VISIBLE);
                // canJump is set first so that the next() call below navigates straight away
                // instead of only arming.
                canJump = true;
                next();

            }else{
                //直接进入MainActivity
                startActivity(new Intent(this,MainActivity.class));
                finish();
            }
        }
    }

    /**
     * Starts MainActivity and clears the splash container before finishing. When not yet allowed,
     * it arms canJump so that the following call goes ahead.
     */
    private void next(){
        if(canJump){
            startActivity(new Intent(this,MainActivity.class));
            if (container!=null){
                container.removeAllViews();
            }
            finish();
        }else{
            canJump = true;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if(adShow&&canJump){
            next();
        }
        // Set after the check, so a resume only allows later next() calls and does not navigate by
        // itself.
        canJump = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        canJump = false;
    }

    private void toShouQuan() {
        //版本大于6.0需要进行权限申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_SETTINGS,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION};
            for (String s : mPermissionList){
                int type = checkSelfPermission(s);
                // If every permission is already granted, no request is made and the panel is
                // passed as granted below.
                if (type != PackageManager.PERMISSION_GRANTED){
                    requestPermissions(mPermissionList, 101);
                    return;
                }
            }
        }
        // Nothing to ask (below 6.0, or all granted): stored as granted, as an answer would be.
        PrefUtils.putBoolean(splashActivity.this, "isShouQuan",true);
        setData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_open:
                toShouQuan();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("dada", "====授权回来");
        switch (requestCode){
            case 101: //授权回来
                // Any answer to request 101 marks the panel done, whatever grantResults holds, and
                // setData then moves on. The flag check keeps a repeat answer from running setData
                // twice.
                boolean isShouquan = PrefUtils.getBoolean(splashActivity.this, "isShouQuan",false);
                if (!isShouquan){
                    //设置已授权
                    PrefUtils.putBoolean(splashActivity.this, "isShouQuan",true);
                    setData();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed, so the splash cannot be left with back. Repeated key
        // events go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
