/*
 * Settings screen with three switches plus rows that open agreement text and feedback. The
 * notification switch stores isShowTongZhi and starts or stops NotServer. The floating switch
 * stores isShowXuanFu and starts FloatingService. If overlay permission is missing, it first sends
 * the user to the system permission page, and onActivityResult does the start when they return.
 * The third switch is forced on and ignores changes.
 */
package com.elrifen.wifi.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.elrifen.wifi.R;
import com.elrifen.wifi.base.BaseDarkActivity;
import com.elrifen.wifi.server.FloatingService;
import com.elrifen.wifi.server.NotServer;
import com.elrifen.wifi.utils.DensityUtil;
import com.elrifen.wifi.utils.PrefUtils;
import com.elrifen.wifi.utils.ServerUtils;
import com.elrifen.wifi.utils.getNavigation;

public class setting extends BaseDarkActivity implements View.OnClickListener {

    /**
     * Holds this activity, for the listeners below, where this would mean the listener object.
     */
    private Context mContext;
    private SwitchCompat setting_tz,setting_qiu,setting_zm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mContext = this;
        initView();
        initData();
    }
    private void initView() {
        RelativeLayout home_top = findViewById(R.id.home_top);
        LinearLayout.LayoutParams homeLayoutParams = (LinearLayout.LayoutParams) home_top.getLayoutParams();
        homeLayoutParams.height = getNavigation.getStatusBarHeight(this)+DensityUtil.dip2px(this,56);
        home_top.setLayoutParams(homeLayoutParams);
        home_top.setPadding(DensityUtil.dip2px(this,10),getNavigation.getStatusBarHeight(this),DensityUtil.dip2px(this,10),0);
        RelativeLayout fuwu = findViewById(R.id.fuwu);
        RelativeLayout yinshi = findViewById(R.id.yinshi);
        RelativeLayout yijian = findViewById(R.id.yijian);
        ImageView back = findViewById(R.id.top_back);
        fuwu.setOnClickListener(this);
        yinshi.setOnClickListener(this);
        back.setOnClickListener(this);
        yijian.setOnClickListener(this);

        setting_tz = findViewById(R.id.setting_tz);
        setting_qiu = findViewById(R.id.setting_qiu);
        setting_zm = findViewById(R.id.setting_zm);

    }

    /**
     * Starts the service only when ServerUtils.isServiceRunning reports no running
     * "FloatingService". This avoids a second start from the switch and from onActivityResult.
     */
    private void startFloating(){
        if(!ServerUtils.isServiceRunning(getApplicationContext(),"FloatingService")){
            startService(new Intent(mContext, FloatingService.class));
        }
    }

    private void initData() {
        // Checked states are restored before any listener is attached, so opening the page starts
        // or stops no service. The defaults are notification on and floating off.
        setting_tz.setChecked(PrefUtils.getBoolean(this,"isShowTongZhi",true));
        setting_qiu.setChecked(PrefUtils.getBoolean(this,"isShowXuanFu",false));
        // Always shown on; its listener ignores the new value and nothing is stored.
        setting_zm.setChecked(true);
        setting_zm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });
        setting_tz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The flag is stored before the service is started or stopped.
                PrefUtils.putBoolean(mContext, "isShowTongZhi", b);
                Intent intent =new Intent(mContext, NotServer.class);
                if(b){
                    // The start carries the extra type 0; the stop needs only the component.
                    intent.putExtra("type",0);
                    startService(intent);
                }else{
                    stopService(intent);
                }
            }
        });
        setting_qiu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Stored as soon as the switch moves, before the permission check. It stays true
                // even if permission is then refused.
                PrefUtils.putBoolean(mContext, "isShowXuanFu", b);
                Intent intent =new Intent(mContext.getApplicationContext(), FloatingService.class);
                if(b){
                    if (!Settings.canDrawOverlays(mContext.getApplicationContext())) {
                        Toast.makeText(mContext,"当前无权限，请授权",Toast.LENGTH_SHORT).show();
                        // Request code 0 routes the user's return to the check in
                        // onActivityResult.
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName())), 0);
                    } else {
                        startFloating();
                    }
                }else{
                    stopService(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        //命名跳转文件
        Intent intent =new Intent(this, xieyiBox.class);
        switch (view.getId()){
            case R.id.top_back:
                finish();
                break;
            case R.id.fuwu:
                //服务协议
                intent.putExtra("name", "服务协议");
                startActivity(intent);
                break;
            case R.id.yinshi:
                //隐私保护协议
                intent.putExtra("name", "隐私保护协议");
                startActivity(intent);
                break;
            case R.id.yijian:
                //意见反馈
                startActivity(new Intent(this,Feedback.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay page answers here, back from startActivityForResult. Reads canDrawOverlays,
        // and starts the floating service only when it reports permission.
        if (0 == requestCode) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
                startFloating();
            }
        }
    }
}
