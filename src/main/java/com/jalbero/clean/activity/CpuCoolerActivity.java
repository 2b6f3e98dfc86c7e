/*
 * Runs a simulated CPU cooling screen. When the scan image is first laid out, it starts an endless
 * up-and-down scan animation and a worker thread. The thread waits three seconds, then on the UI
 * thread hides the image, shows falling snow and fades the background colour. The scanning and
 * cooled flags are public and also have static setters that take the activity, so code outside
 * this class can change them. While scanning is true, back actions are ignored. exitPage reports
 * onFinish or onCancel to the manager's listener, depending on cooled.
 */
package com.jalbero.clean.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbero.clean.IxvaLorManager;
import com.jalbero.clean.R;
import com.jalbero.clean.base.CleanBaseFragmentActivity;
import com.jalbero.clean.view.FallingView;

import ixvalor.anim.FallingSpawner;
import ixvalor.anim.Particle;
import ixvalor.listener.CoolerAnimatorListener;
import ixvalor.listener.CoolerColorUpdater;
import ixvalor.listener.CoolerUpdateListener;
import ixvalor.util.GarbageDbUtils;

public class CpuCoolerActivity extends CleanBaseFragmentActivity implements View.OnClickListener {

    public View headerView;
    public ImageView scanImage;
    public boolean scanning;//是否正在扫描
    public TextView statusText;
    public FallingView fallingView;
    public boolean cooled = false;//已经降温

    @Override
    public void initViewAndEvent() {
        headerView = findViewById(R.id.rl_header);
        scanImage = findViewById(R.id.cpu_scan);
        statusText = findViewById(R.id.tv_scan_status);

        fallingView = findViewById(R.id.falling_view);
        // The bitmap is scaled to 50 by 50 before the Particle is built from this config.
        Particle.ParticleConfig particleConfig = new Particle.ParticleConfig(getResources().getDrawable(R.drawable.clean_falling_snow));
        particleConfig.speed = 7;
        particleConfig.randomSpeed = true;
        particleConfig.bitmap = Particle.scaleBitmap(particleConfig.bitmap, 50, 50);
        particleConfig.randomSize = true;
        particleConfig.randomAngle = true;
        particleConfig.randomFlip = true;
        FallingSpawner fallingSpawnerUp = new FallingSpawner(fallingView, 50, new Particle(particleConfig));
        // The spawner runs as a pre-draw listener on the snow view, so it is called before every
        // draw of that view.
        fallingView.getViewTreeObserver().addOnPreDrawListener(fallingSpawnerUp);

        scanImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout fires many times, so the listener removes itself first to start
                // cooling only once.
                scanImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The animator is stored on the thread so the thread's UI step can stop it later.
                CoolingThread coolingThread = new CoolingThread();
                setScanning(CpuCoolerActivity.this, true);
                // The listener can be null, so every callback in this class is guarded.
                if(IxvaLorManager.getInstance().getCleanListener() != null){
                    IxvaLorManager.getInstance().getCleanListener().onStart();
                }
                // 55dp is converted to pixels. For example, at density 3.0 this gives 165, so the
                // image moves from -165 to +165 px in one second and reverses indefinitely.
                int loadCirclePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, context.getResources().getDisplayMetrics());
                coolingThread.translationAnimator = ObjectAnimator.ofFloat(scanImage, "translationY", -loadCirclePadding, loadCirclePadding).setDuration(1000);
                coolingThread.translationAnimator.addUpdateListener(new CoolerUpdateListener(coolingThread));
                coolingThread.translationAnimator.setRepeatCount(ValueAnimator.INFINITE);
                coolingThread.translationAnimator.setRepeatMode(ValueAnimator.REVERSE);
                coolingThread.translationAnimator.start();
                coolingThread.start();
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Back is blocked until scanning is set false through the field or setScanning.
        if (!scanning) {
            exitPage();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            if (!scanning) {
                exitPage();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_ly_activity_cpu_cooler);
        GarbageDbUtils.setTitleResource(titleView, R.string.clean_activity_cooler);
        findViewById(R.id.iv_back).setOnClickListener(this);
        setStatusBarColor(getResources().getColor(R.color.clean_cpu_loading_color));
        setTitleBarColor(getResources().getColor(R.color.clean_cpu_loading_color));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the snow flag that the UI step set when the snow was shown.
        fallingView.showSnow = false;
    }

    /**
     * When cooled, the activity returns RESULT_OK with "class" set to "CpuCoolerActivity" and
     * calls onFinish. Otherwise it sets no result and calls onCancel. It finishes in both cases.
     */
    public void exitPage() {
        if (cooled) {
            Intent intent = new Intent();
            intent.putExtra("class", CpuCoolerActivity.class.getSimpleName());
            setResult(RESULT_OK,intent);
            if(IxvaLorManager.getInstance().getCleanListener() != null){
                IxvaLorManager.getInstance().getCleanListener().onFinish();
            }
        } else {
            if(IxvaLorManager.getInstance().getCleanListener() != null){
                IxvaLorManager.getInstance().getCleanListener().onCancel();
            }
        }
        finish();
    }


    /**
     * Both setters return the value they assign, so a call can be used inside an expression.
     */
    public static boolean setCooled(CpuCoolerActivity activity, boolean cooled) {
        activity.cooled = cooled;
        return cooled;
    }

    public static boolean setScanning(CpuCoolerActivity activity, boolean scanning) {
        activity.scanning = scanning;
        return scanning;
    }

    /**
     * 降温线程
     */
    public class CoolingThread extends Thread {
        public ObjectAnimator translationAnimator;//图片上下移动动画

        @Override
        public void run() {
            super.run();
            //模拟降温
            try {
                // The three-second sleep stands for the cooling work. An interrupt is only
                // printed, and the UI step still runs.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //中心图标停止动画
                    translationAnimator.end();
                    // end() moves the animator to its final value and stops the infinite repeat
                    // before the image is hidden.
                    scanImage.clearAnimation();
                    scanImage.setVisibility(View.GONE);
                    //雪花显示
                    fallingView.setVisibility(View.VISIBLE);
                    fallingView.showSnow = true;
                    fallingView.invalidate();
                    //文案变更为降温
                    statusText.setText("正在降温...");
                    //背景颜色渐变
                    int startColor = context.getResources().getColor(R.color.clean_cpu_loading_color);
                    int endColor = context.getResources().getColor(R.color.clean_cpu_cool_finish_color);
                    ValueAnimator backColorAnimator = ValueAnimator.ofFloat(0, 1);
                    backColorAnimator.setDuration(800);
                    backColorAnimator.addUpdateListener(new CoolerColorUpdater(CpuCoolerActivity.this, startColor, endColor));
                    backColorAnimator.addListener(new CoolerAnimatorListener(CpuCoolerActivity.this));
                    // Two repeats in reverse mode play the animation three times: 0 to 1, 1 to 0,
                    // then 0 to 1. That is 2400 ms in total, ending at the finish colour.
                    backColorAnimator.setRepeatCount(2);
                    backColorAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    backColorAnimator.start();
                }
            });
        }
    }


}
