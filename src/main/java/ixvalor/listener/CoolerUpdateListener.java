/*
 * Receives cooling animation frames and ignores them; the thread passed to the constructor is
 * neither stored nor used.
 */
package ixvalor.listener;

import android.animation.ValueAnimator;

import com.jalbero.clean.activity.CpuCoolerActivity;

/**
 * 降温动画的更新监听器，不做任何处理。
 */
public class CoolerUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public CoolerUpdateListener(CpuCoolerActivity.CoolingThread thread) {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
    }
}
