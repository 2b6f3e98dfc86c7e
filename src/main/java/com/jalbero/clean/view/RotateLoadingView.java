/*
 * Draws a 270° arc inset 8 px from its edges and advances it 10° per frame. start sets both flags
 * and triggers the first draw. Each frame then requests the next for as long as both flags stay
 * true.
 */
package com.jalbero.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A turning arc, shown from start() on; setting running or rotating false removes it at the next
 * frame.
 */
public class RotateLoadingView extends View {
    public boolean running;
    public boolean rotating;
    private float angle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public RotateLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
    }

    public void start() {
        running = true;
        rotating = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running || !rotating) {
            return;
        }
        // The 8 px inset keeps the 8 px stroke, which is centred on the arc's path, inside the
        // view.
        bounds.set(8, 8, getWidth() - 8, getHeight() - 8);
        canvas.drawArc(bounds, angle, 270, false, paint);
        // The modulo keeps the angle between 0 and 350, so one full turn takes 36 frames.
        angle = (angle + 10) % 360;
        // Requesting the next frame here keeps the loop going. The early return above ends it once
        // either flag is false.
        postInvalidateOnAnimation();
    }
}
