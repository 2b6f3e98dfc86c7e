/*
 * Blends the cooling screen's colour on every animation frame by interpolating alpha, red, green
 * and blue linearly between two ARGB colours, then paints the status bar, title bar and header
 * with the result.
 */
package ixvalor.listener;

import android.animation.ValueAnimator;
import android.graphics.Color;

import com.jalbero.clean.activity.CpuCoolerActivity;

import ixvalor.util.GarbageDbUtils;

/**
 * 降温动画颜色渐变监听器。
 * <p>按动画进度把颜色从 {@link #startColor} 按 ARGB 各分量渐变至 {@link #endColor}，
 * 并应用到状态栏、标题栏和头部区域。
 */
public class CoolerColorUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final CpuCoolerActivity activity;
    public final int startColor;
    public final int endColor;

    public CoolerColorUpdater(CpuCoolerActivity activity, int startColor, int endColor) {
        this.activity = activity;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The animator must produce Float values; at fraction 0 the result is startColor and at 1
        // it is endColor.
        float fraction = (float) animator.getAnimatedValue();
        // Channels are cut from the hex text at fixed offsets, which assumes toHexString gives
        // eight digits, that is an alpha byte of at least 0x10.
        String startHex = "#" + Integer.toHexString(startColor);
        String endHex = "#" + Integer.toHexString(endColor);
        int startA = Integer.parseInt(startHex.substring(1, 3), 16);
        int startR = Integer.parseInt(startHex.substring(3, 5), 16);
        int startG = Integer.parseInt(startHex.substring(5, 7), 16);
        int startB = Integer.parseInt(startHex.substring(7), 16);
        int endA = Integer.parseInt(endHex.substring(1, 3), 16);
        int endR = Integer.parseInt(endHex.substring(3, 5), 16);
        int endG = Integer.parseInt(endHex.substring(5, 7), 16);
        int endB = Integer.parseInt(endHex.substring(7), 16);
        // Example: red going from 0x20 to 0x60 at fraction 0.5 gives 32 + 0.5 * 64 = 64, and the
        // int cast truncates toward zero.
        int currentColor = Color.parseColor("#" + GarbageDbUtils.toHexPair((int) (startA + fraction * (endA - startA))) + GarbageDbUtils.toHexPair((int) (startR + fraction * (endR - startR))) + GarbageDbUtils.toHexPair((int) (startG + fraction * (endG - startG))) + GarbageDbUtils.toHexPair((int) (startB + fraction * (endB - startB))));
        activity.setStatusColor(currentColor);
        activity.setTitleColor(currentColor);
        activity.headerView.setBackgroundColor(currentColor);
    }
}
