/*
 * Draws its particle list on each frame. FallingSpawner fills the list, and every particle's draw
 * also moves it, so each redraw is one step of the animation.
 */
package com.jalbero.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ixvalor.anim.Particle;

/**
 * Snow: while showSnow is set, its particles fall and it redraws every frame.
 */
public class FallingView extends View {
    public boolean showSnow;
    public final List<Particle> particles = new ArrayList<>();

    public FallingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showSnow) {
            return;
        }
        for (Particle particle : particles) {
            particle.draw(canvas, getWidth(), getHeight());
        }
        // The next frame is requested only while showSnow is set. Clearing it stops the loop after
        // the current frame.
        postInvalidateOnAnimation();
    }
}
