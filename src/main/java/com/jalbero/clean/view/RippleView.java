package com.jalbero.clean.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle growing from (centerX, centerY); the animator that drives radius tells listener when
 * it has covered the page.
 */
public class RippleView extends View {
    public boolean animating;
    public Animator.AnimatorListener listener;
    public int centerX, centerY;
    public long duration = 600;
    public float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1E88E5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius > 0) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
}
