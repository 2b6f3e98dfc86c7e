/*
 * Shows an error page whose button sends the user to the system screen for granting this app the
 * overlay permission. The button opens that screen with request code 0, and onActivityResult then
 * asks the system whether the permission is now granted. It shows the outcome in a toast and, on
 * success, calls startFloating. startFloating starts FloatingService only when the isShowXuanFu
 * preference is true, which is its default, and the service is not already running.
 */
package com.elrifen.wifi.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrifen.wifi.R;
import com.elrifen.wifi.base.BaseActivity;
import com.elrifen.wifi.server.FloatingService;
import com.elrifen.wifi.utils.DensityUtil;
import com.elrifen.wifi.utils.PrefUtils;
import com.elrifen.wifi.utils.ServerUtils;
import com.elrifen.wifi.utils.getNavigation;

public class HomeErr extends BaseActivity implements View.OnClickListener {
    private TextView err_xiufu_qiu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_err);
        setPageTopPadding();
        setView();
        setData();
    }

    /**
     * Sets the top bar to the status bar height plus 56 dp, with top padding equal to the status
     * bar, so the back icon sits below it. Here the bar's parent must be a RelativeLayout for the
     * cast to work.
     */
    private void setPageTopPadding() {
        RelativeLayout view = findViewById(R.id.home_top);
        RelativeLayout.LayoutParams infoLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        infoLayoutParams.height = getNavigation.getStatusBarHeight(this) + DensityUtil.dip2px(this, 56);
        view.setLayoutParams(infoLayoutParams);
        view.setPadding(DensityUtil.dip2px(this, 10), getNavigation.getStatusBarHeight(this), DensityUtil.dip2px(this, 10), 0);
        ImageView top_back = findViewById(R.id.top_back);
        top_back.setOnClickListener(HomeErr.this);
    }

    private void setData() {

    }

    private void setView() {
        err_xiufu_qiu = findViewById(R.id.err_xiufu_qiu);
        err_xiufu_qiu.setOnClickListener(this);
    }

    /**
     * Checking the service by name first keeps startService from being called again while the
     * service runs.
     */
    private void startFloating() {
        if (PrefUtils.getBoolean(HomeErr.this, "isShowXuanFu", true)) {
            //查看服务是否开启
            if (!ServerUtils.isServiceRunning(getApplicationContext(), "FloatingService")) {
                // 启动FloatingService
                startService(new Intent(HomeErr.this, FloatingService.class));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // Back from the overlay page: asks the system, because the overlay permission
            // is not granted through a result.
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
                //启动FloatingService
                startFloating();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.top_back:
                finish();
                break;
            case R.id.err_xiufu_qiu:
                // The package: URI points the settings screen at this app alone.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 0);
                break;
        }
    }

}
