package ixvalor.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.Random;

import ixvalor.util.GarbageDbUtils;

/**
 * One falling flake of a FallingView, drawn from its config's bitmap.
 */
public class Particle {
    private static final Random RANDOM = new Random();

    public final ParticleConfig config;
    public float x, y, speed, scale, angle;
    public boolean flip;

    public Particle(ParticleConfig config) {
        this.config = config;
    }

    public static class ParticleConfig {
        public Bitmap bitmap;
        public int speed;
        public boolean randomSpeed;
        public boolean randomSize;
        public boolean randomAngle;
        public boolean randomFlip;

        public ParticleConfig(Drawable drawable) {
            bitmap = GarbageDbUtils.drawableToBitmap(drawable);
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Places the particle at a random x, at a random height (anywhere) or just above the top.
     */
    public void reset(int width, int height, boolean anywhere) {
        x = RANDOM.nextInt(Math.max(1, width));
        y = anywhere ? RANDOM.nextInt(Math.max(1, height)) : -config.bitmap.getHeight();
        speed = config.randomSpeed ? 1 + RANDOM.nextInt(Math.max(1, config.speed)) : config.speed;
        scale = config.randomSize ? 0.5f + RANDOM.nextFloat() / 2 : 1f;
        angle = config.randomAngle ? RANDOM.nextInt(360) : 0;
        flip = config.randomFlip && RANDOM.nextBoolean();
    }

    /**
     * Draws the particle and moves it down one step; past the bottom it starts again at the top.
     */
    public void draw(Canvas canvas, int width, int height) {
        Bitmap bitmap = config.bitmap;
        canvas.save();
        canvas.translate(x, y);
        canvas.rotate(angle);
        canvas.scale(flip ? -scale : scale, scale);
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, null);
        canvas.restore();
        y += speed;
        if (y > height + bitmap.getHeight()) {
            reset(width, height, false);
        }
    }
}
