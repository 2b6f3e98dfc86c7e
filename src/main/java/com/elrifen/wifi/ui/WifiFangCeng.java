/*
 * Runs a two-step progress screen for the named network. Both status icons spin and a frame
 * animation loops while NetworkSniffTask scans the local network. When the scan reports its device
 * list, findEnd shows the count and starts the steps. nowType is the step counter, and mhandler
 * advances it each time a one-shot Timer from setNext fires. Step 1 marks the first icon done and
 * waits 2000 ms; step 2 marks the second, stops the frame animation and swaps jiasu_box for the
 * sliding jiasu_end panel.
 */
package com.elrifen.wifi.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrifen.wifi.R;
import com.elrifen.wifi.base.BaseActivity;
import com.elrifen.wifi.data.DeviceData;
import com.elrifen.wifi.utils.DensityUtil;
import com.elrifen.wifi.utils.NetworkSniffTask;
import com.elrifen.wifi.utils.getNavigation;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiFangCeng extends BaseActivity implements View.OnClickListener {

    /**
     * 0 while the scan runs, then 1 and 2 for the two steps. Values above 2 match no branch in
     * goNext, so they do nothing.
     */
    private int nowType = 0;
    private ImageView wifi_jiasu_type_1,wifi_jiasu_type_2,wifi_fc_bg;
    private LinearLayout jiasu_end,jiasu_box;
    private TextView wifi_name,jiasu_count;
    private List<DeviceData> myDeviceList;
    private AnimationDrawable fc_animaition;

    /**
     * Built by the thread that creates the activity, so goNext runs there and may touch views.
     * Each message, whatever its contents, moves the sequence one step forward.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed()) return; // 页面已关闭，计时器的消息作废
            nowType++;
            goNext();
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_fangceng);
        setPageTopPadding();
        setView();
        setData();
    }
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
        wifi_name = findViewById(R.id.wifi_name);
        wifi_jiasu_type_1 = findViewById(R.id.wifi_jiasu_type_1);
        wifi_jiasu_type_2 = findViewById(R.id.wifi_jiasu_type_2);
        wifi_fc_bg =  findViewById(R.id.wifi_fc_bg);
        jiasu_end =  findViewById(R.id.jiasu_end);
        jiasu_box =  findViewById(R.id.jiasu_box);
        jiasu_count =  findViewById(R.id.jiasu_count);
        jiasu_count.setOnClickListener(this);
    }

    /**
     * The scan is started last, after both animations are running, so the step code finds them
     * running when it stops them.
     */
    private void setData() {
        //获取wifi名称
        Intent myIntent = getIntent();
        String name = myIntent.getStringExtra("name");
        wifi_name.setText(name);
        // Rotating 0 to 359 keeps the loop's last frame from repeating the first. INFINITE repeats
        // run it until clearAnimation. One instance drives both icons.
        Animation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(false);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        wifi_jiasu_type_1.startAnimation(rotateAnimation);
        wifi_jiasu_type_2.startAnimation(rotateAnimation);
        // Keeps the AnimationDrawable that the background became, so goNext can stop that same
        // instance.
        wifi_fc_bg.setBackgroundResource(R.drawable.an_ft_2);
        fc_animaition = (AnimationDrawable) wifi_fc_bg.getBackground();
        fc_animaition.setOneShot(false);
        fc_animaition.start();
        toFindDevice();
    }


    /**
     * Example: the scan ends and findEnd sets 1, so icon 1 gets the check image and a 2000 ms
     * timer starts. Its message raises the value to 2, which marks icon 2 and switches the panels.
     */
    private void goNext(){
        if(nowType==1){
            wifi_jiasu_type_1.clearAnimation();
            Glide.with(this)
                    .load(R.drawable.jiasu_gou)
                    .into(wifi_jiasu_type_1);
            setNext(2000);
        }else if(nowType==2){
            wifi_jiasu_type_2.clearAnimation();
            fc_animaition.stop();
            Glide.with(this)
                    .load(R.drawable.jiasu_gou)
                    .into(wifi_jiasu_type_2);
            jiasu_box.setVisibility(View.GONE);
            jiasu_end.setVisibility(View.VISIBLE);
            // ABSOLUTE units are pixels: the panel moves from 15000 px below into place over 500
            // ms. A repeat count of 1 plays it twice.
            TranslateAnimation translateAnimation =new TranslateAnimation(
                    Animation.ABSOLUTE,  0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 15000f,
                    Animation.ABSOLUTE, 0f);
            translateAnimation.setDuration(500);
            translateAnimation.setRepeatCount(1);
            jiasu_end.setAnimation(translateAnimation);
        }
    }

    /**
     * Called on the UI thread from the stop callback. It sets nowType to 1 directly instead of
     * incrementing, then runs step 1 at once.
     */
    private void findEnd(List<DeviceData> deviceList){
        myDeviceList = deviceList;
        jiasu_count.setText(deviceList.size()+"");
        nowType = 1;
        goNext();
    }
    /**
     * The progress callback only logs p, and the runnable it posts does nothing. The stop callback
     * hands the list to findEnd on the UI thread. Exceptions from creating or starting the task,
     * and from findEnd, are caught and dropped.
     */
    private void toFindDevice() {
        try{
            NetworkSniffTask networkSniffTask = new NetworkSniffTask(this);
            networkSniffTask.setOnScanListener(new NetworkSniffTask.OnScanListener() {

                @Override
                public void run(final int p) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                        }
                    });
                    Log.d("getIp", p+"");
                }

                @Override
                public void stop(final List<DeviceData> mydeviceList) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try{
                                findEnd(mydeviceList);
                            }catch (Throwable e){
                            }
                        }
                    });
                }
            });
            networkSniffTask.execute();
        }catch (Throwable e){

        }

    }

    /**
     * Schedules one step advance after showTime ms; each call creates its own Timer, which ends
     * once it has fired.
     */
    private void setNext(int showTime){
        final Timer timer =new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                try{
                    // An empty Message is enough, because mhandler reads nothing from it.
                    Message message =new Message();
                    mhandler.sendMessage(message);
                }catch (Throwable e){

                }
                timer.cancel(); // 只用一次，结束它的线程
            }
        };
        timer.schedule(timerTask,showTime);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId){
            case R.id.top_back:
                //返回
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        nowType = 0;
    }

}
