/*
 * Finishes the cooling screen when its animation ends. It stores the end time in the ly_config
 * preferences, shows the done text, marks the activity cooled and schedules exitPage two seconds
 * later. The other three callbacks do nothing.
 */
package ixvalor.listener;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.jalbero.clean.activity.CpuCoolerActivity;

/**
 * 降温动画结束监听器。
 * <p>当降温动画播放完成时触发，记录当前时间戳到 SharedPreferences，
 * 更新 UI 状态文案，并在 2 秒后通过 Handler 调用页面的结束处理。
 */
public class CoolerAnimatorListener implements Animator.AnimatorListener {
    public final CpuCoolerActivity activity;

    public CoolerAnimatorListener(CpuCoolerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // apply() updates memory at once and writes to disk asynchronously.
        final SharedPreferences.Editor edit = activity.context.getSharedPreferences("ly_config", Context.MODE_PRIVATE).edit();
        edit.putLong("last_cooler_time", System.currentTimeMillis());
        edit.apply();
        activity.statusText.setText("已达到最佳效果");
        CpuCoolerActivity.setCooled(activity, true);
        // new Handler() binds to the calling thread's Looper, so exitPage runs 2000 ms later on
        // the thread that delivered onAnimationEnd.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.exitPage();
            }
        }, 2000L);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
