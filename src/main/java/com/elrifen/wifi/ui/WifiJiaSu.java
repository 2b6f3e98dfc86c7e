/*
 * Plays a timed three-step sequence for the named network and does no network work of its own.
 * setData starts both icons spinning and plays a one-shot frame animation from an_huojian_0. It
 * also posts an 1100 ms message to handlerAn, which swaps in an_huojian_1, and schedules the first
 * step at 2000 ms. mhandler advances nowType on each Timer message. Step 1 marks icon 1 done and
 * waits 2000 ms; step 2 marks icon 2, plays an_huojian_2 and waits 800 ms; step 3 swaps jiasu_box
 * for jiasu_end.
 */
package com.elrifen.wifi.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.elrifen.wifi.utils.DensityUtil;
import com.elrifen.wifi.utils.getNavigation;

import java.util.Timer;
import java.util.TimerTask;

public class WifiJiaSu extends BaseActivity implements View.OnClickListener {

    /**
     * Step counter, 0 before the first timer and then 1, 2 and 3. Higher values match no branch in
     * goNext.
     */
    private int nowType = 0;
    private ImageView wifi_jiasu_type_1,wifi_jiasu_type_2,wifi_jiasu_hj;
    private TextView jiasu_end;
    private LinearLayout jiasu_box;
    private TextView wifi_name;
    /**
     * Replaced each time the background resource changes, so stop() acts on the drawable currently
     * showing.
     */
    private AnimationDrawable hj_animaition;

    /**
     * Acts only on what == 1, the 1100 ms swap. Returning false lets the Handler's own
     * handleMessage run too, and here that is the default, which does nothing.
     */
    private Handler handlerAn = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1) {
                hj_animaition.stop();
                wifi_jiasu_hj.setBackgroundResource(R.drawable.an_huojian_1);
                hj_animaition = (AnimationDrawable) wifi_jiasu_hj.getBackground();
                hj_animaition.start();
            }
            return false;
        }
    });
    /**
     * Each empty message from setNext moves one step. Exceptions thrown by goNext are caught and
     * dropped.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed()) return; // 页面已关闭，计时器的消息作废
            try {
                nowType++;
                goNext();
            } catch (Throwable e) {

            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_jiasu);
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
        wifi_jiasu_hj =  findViewById(R.id.wifi_jiasu_hj);
        jiasu_end =  findViewById(R.id.jiasu_end);
        jiasu_box =  findViewById(R.id.jiasu_box);
    }

    /**
     * The 1100 ms swap and the 2000 ms first step are timed separately from this point, so the
     * swap always comes first.
     */
    private void setData() {
        //获取wifi名称
        Intent myIntent = getIntent();
        String name = myIntent.getStringExtra("name");
        wifi_name.setText(name);
        Animation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        // One instance drives both icons; INFINITE keeps it spinning until clearAnimation.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        wifi_jiasu_type_1.startAnimation(rotateAnimation);
        wifi_jiasu_type_2.startAnimation(rotateAnimation);
        wifi_jiasu_hj.setBackgroundResource(R.drawable.an_huojian_0);
        hj_animaition = (AnimationDrawable) wifi_jiasu_hj.getBackground();
        // Plays its frames once. handlerAn then replaces it at 1100 ms.
        hj_animaition.setOneShot(true);
        hj_animaition.start();
        Message message =new Message();
        message.what=1;
        handlerAn.sendMessageDelayed(message,1100);
        setNext(2000);
    }


    /**
     * Timeline from setData: step 1 at about 2000 ms, step 2 about 2000 ms later, and step 3 about
     * 800 ms after that. Each wait starts when the previous step has run.
     */
    private void goNext(){
       if(nowType==1){
           wifi_jiasu_type_1.clearAnimation();
           Glide.with(this)
                   .load(R.drawable.jiasu_gou)
                   .into(wifi_jiasu_type_1);
           setNext(2000);
       }else if(nowType==2){
           // The current drawable is stopped before the background changes. The new one is then
           // read back from getBackground so later calls act on it.
           hj_animaition.stop();
           wifi_jiasu_type_2.clearAnimation();
           Glide.with(this)
                   .load(R.drawable.jiasu_gou)
                   .into(wifi_jiasu_type_2);
           wifi_jiasu_hj.setBackgroundResource(R.drawable.an_huojian_2);
           hj_animaition = (AnimationDrawable) wifi_jiasu_hj.getBackground();
           hj_animaition.setOneShot(true);
           hj_animaition.start();
           setNext(800);
       }else if(nowType==3){
           jiasu_box.setVisibility(View.GONE);
           jiasu_end.setVisibility(View.VISIBLE);
           // Pixel units: jiasu_end moves from 15000 px below into place over 500 ms. A repeat
           // count of 1 plays it twice.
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
     * Each call posts one advance through mhandler after showTime ms, from a new Timer thread that
     * ends once it has fired.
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
        handlerAn.removeCallbacksAndMessages(null);
    }

}
