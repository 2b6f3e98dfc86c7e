/*
 * Main screen of the app: it hosts the navigation graph in nav_host_fragment and links it to the
 * bottom bar. The bar is shown, with room made for it, only when the "isShowGuangGao" preference
 * is true; splashActivity writes that preference. On start it may launch NotServer and
 * FloatingService, each depending on its own preference and only if that service is not already
 * running, and it asks for runtime permissions. onNewIntent and onResume work together: an int
 * "type" extra on the latest intent picks one action, and the intent is then cleared so the action
 * runs once.
 */
package com.elrifen.wifi;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.umeng.analytics.MobclickAgent;
import com.elrifen.wifi.server.FloatingService;
import com.elrifen.wifi.server.NotServer;
import com.elrifen.wifi.ui.WifiCeSu;
import com.elrifen.wifi.ui.WifiFangCeng;
import com.elrifen.wifi.utils.DensityUtil;
import com.elrifen.wifi.utils.PrefUtils;
import com.elrifen.wifi.utils.ServerUtils;
import com.elrifen.wifi.utils.clearUtil;

public class MainActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lays the content out as if fullscreen while keeping insets stable, so the layout can
        // reach under the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.activity_main);

        BottomNavigationView navView = findViewById(R.id.nav_view);
        View nav_host_fragment = findViewById(R.id.nav_host_fragment);

        // The default is false, so before any server answer has been stored the bottom bar stays
        // hidden as declared in the layout.
        boolean isShowGuangGao = PrefUtils.getBoolean(this, "isShowGuangGao",false);
        if(isShowGuangGao){
            //调整fragment布局参数
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) nav_host_fragment.getLayoutParams();
            // Converts 60dp to pixels and reserves that much space at the bottom, so the now
            // visible bar does not cover the fragment. The cast requires the fragment's parent to
            // be a ConstraintLayout.
            params.setMargins(0,0,0,DensityUtil.dip2px(MainActivity.this,60));
            nav_host_fragment.setLayoutParams(params);

            navView.setVisibility(View.VISIBLE);
        }



        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupWithNavController(navView, navController);

        //开启通知栏

        boolean show = PrefUtils.getBoolean(MainActivity.this,"isShowTongZhi",true);
        if(show){
            String longRunning = "NotServer";
            // The running check is made by the name string "NotServer", so reopening the activity
            // does not start the service a second time.
            boolean isFw = ServerUtils.isServiceRunning(getApplicationContext(), longRunning);
            if(!isFw){
                Intent intent = new Intent(MainActivity.this, NotServer.class);
                // The service receives type 0 on this start path.
                intent.putExtra("type",0);
                startService(intent);
            }
        }
        // The floating ball chosen in settings comes back on every start.
        if (PrefUtils.getBoolean(MainActivity.this, "isShowXuanFu", false)) {
            startFloatingService();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION};
            for (String s : mPermissionList){
                int type = checkSelfPermission(s);
                // If any permission is missing, the whole list is requested once with code 101.
                // WRITE_SETTINGS is not in it: no runtime request grants it, so it would be asked
                // on every start.
                if (type != PackageManager.PERMISSION_GRANTED){
                    requestPermissions(mPermissionList, 101);
                    break;
                }
            }
        }
    }

    /**
     * Starts FloatingService only when the name check shows it is not running. Callers must
     * already hold the overlay permission; startFloatingService checks this.
     */
    private void startFloating(){
        String longRunning = "FloatingService";
        boolean server = ServerUtils.isServiceRunning(getApplicationContext(), longRunning);
        if(!server){
            Intent intent = new Intent(MainActivity.this,FloatingService.class);
            startService(intent);
        }
    }

    private void startFloatingService() {
        // Without the overlay permission it stores "toGetFloatingQuanxian" and opens the system
        // screen for this package's overlay setting with request code 0. This activity does not
        // handle that result, so the service is not started on this pass.
        if (!Settings.canDrawOverlays(MainActivity.this)) {
            Toast.makeText(MainActivity.this, "当前无权限，请授权", Toast.LENGTH_SHORT).show();
            PrefUtils.putBoolean(MainActivity.this,"toGetFloatingQuanxian",true);
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), 0);
        }else {
            // 启动FloatingService
            startFloating();
        }
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the onResume that follows act on the new "type" extra
        // instead of the old one.
        setIntent(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        try{
            Intent intent = getIntent();
            if(intent!=null){
                try{
                    // A missing extra gives 0, and like 1 or any other unlisted value it matches
                    // no action.
                    int typeBtn = intent.getIntExtra("type",0);
                    switch (typeBtn){
                        case 1:
                            break;
                        case 2:
                            clearUtil.clearInfo(MainActivity.this,getBaseContext(),"ncjs");
                            break;
                        case 3:
                            clearUtil.clearInfo(MainActivity.this,getBaseContext(),"sjjw");
                            break;
                        case 4:
                            startActivity(new Intent(this,WifiCeSu.class));
                            break;
                        case 5:
                            startActivity(new Intent(this, WifiFangCeng.class));
                            break;
                    }
                }catch (Throwable e){
                    Log.d("dada","==="+e);
                }
                // Clearing the intent means the next onResume, for example on return from
                // WifiCeSu, finds no intent and does not repeat the action. The outer catch keeps
                // any failure here from ending the resume.
                setIntent(null);
            }
        }catch (Throwable t){
            Log.d("dada","==="+t);
        }

    }



    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Only passes the result to the superclass; the answer to request 101 changes nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
